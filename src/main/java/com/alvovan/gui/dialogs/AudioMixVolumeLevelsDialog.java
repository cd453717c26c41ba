/*
 * Shows a dialog where the user sets two volume levels, one for the video's own audio and one for
 * added music, and can optionally pick an output resolution and quality. Each seek bar position is
 * turned into a gain factor through a fixed table. Both levels go to the host activity on every
 * change, so the host can preview the mix live. The host activity supplies both listeners in
 * onAttach, and they are cleared in onDetach. The VideoInfo and the resolution flag travel in the
 * fragment arguments and are written again in onSaveInstanceState, so the dialog can be rebuilt
 * after recreation.
 */
package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.resolution.ResolutionPreset;
import com.alvovan.util.resolution.ResolutionPresets;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.VideoInfo;

public class AudioMixVolumeLevelsDialog extends SafeDialogFragment {

    public interface VolumeLevelsListener {

        public void onVolumeLevelsChanged(float videoVolume, float musicVolume);

        public void onVolumeLevelsApplied();
    }

    /**
     * Rebuilt in onCreateDialog from the saved state or the arguments. onSaveInstanceState writes
     * it back only when it is non-null, so a save that happens before the dialog is created stores
     * just the flag.
     */
    private VideoInfo settings;
    private SeekBar videoVolumeSeekBar = null;
    private SeekBar musicVolumeSeekBar = null;
    private VideoResolutionSelectionDialog.ResolutionSelectionListener resolutionListener = null;
    private VolumeLevelsListener volumeListener = null;
    /**
     * Gain factors indexed by seek bar progress: 0 mutes, 5 gives 1.0 (unchanged) and 10 gives
     * 3.5. Progress is used as the index directly, so each seek bar's maximum must be at most 10,
     * the last index of this table.
     */
    private float[] volumeLevels = new float[]{0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f};
    /**
     * When false, the whole resolution layout is hidden and both spinners stay null. The Apply
     * handler relies on that to skip the resolution callback.
     */
    private boolean showResolutionSelection = false;
    private Spinner resolutionSpinner = null;
    private Spinner qualitySpinner = null;

    /**
     * Packs the flag and the video settings into the arguments bundle. videoInfo must be non-null,
     * because saveToBundle is called on it directly.
     */
    static public AudioMixVolumeLevelsDialog newInstance(boolean showResolutionSelection, VideoInfo videoInfo) {
        AppLog.info("AudioMixVolumeLevelsDialog.newInstance");

        AudioMixVolumeLevelsDialog dialog = new AudioMixVolumeLevelsDialog();
        Bundle params = new Bundle();

        // onCreateDialog reads the same key back and onSaveInstanceState writes it, so all three
        // places must keep it in step.
        params.putBoolean("m_bShowResolutionSelection", showResolutionSelection);
        videoInfo.saveToBundle(params);
        dialog.setArguments(params);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("m_bShowResolutionSelection", showResolutionSelection);
            if (settings != null) {
                settings.saveToBundle(outState);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach (Context context){
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("AudioMixVolumeLevelsDialog.onAttach");
        }
        // The context is cast to both listener types, and a host that lacks either throws
        // ClassCastException, which is logged and swallowed. The resolution cast runs first, so a
        // host that implements only ResolutionSelectionListener keeps that listener while
        // volumeListener stays null.
        try {
            if (context instanceof Activity) {
                resolutionListener = (VideoResolutionSelectionDialog.ResolutionSelectionListener) context;
                volumeListener = (VolumeLevelsListener) context;
            }
        } catch (Throwable t) {
            AppLog.error("AudioMixVolumeLevelsDialog.onAttach, exception: " + t.toString());
            CrashlyticsWrapper.logException(t);
        }
        super.onAttach (context);
    }

    @Override
    public void onDetach () {
        // Dropping the references stops the detached activity from being called back; every
        // callback site checks for null.
        resolutionListener = null;
        volumeListener = null;
        super.onDetach();
    }

    public void showDialog(FragmentActivity activity) {
        AppLog.debug("AudioMixVolumeLevelsDialog.showDialog");
        try {
            // Removes any earlier instance with the same tag in a back-stack transaction. Failures
            // here are only logged, so show() below still runs.
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("AudioMixVolumeLevelsDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        try {
            // With a null name and POP_BACK_STACK_INCLUSIVE, this pops every entry on the
            // activity's back stack, including the one just committed, before the new instance is
            // shown.
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        this.show(activity.getSupportFragmentManager(), "AudioMixVolumeLevelsDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.info("AudioMixVolumeLevelsDialog.onCreate");
        settings = new VideoInfo();

        // Saved state is preferred when present. Both bundles use the same keys, so the same
        // restore code reads either one.
        if (savedInstanceState != null) {
            settings.restoreFromBundle(savedInstanceState);
            showResolutionSelection = savedInstanceState.getBoolean("m_bShowResolutionSelection");
        } else {
            Bundle args = getArguments();
            settings.restoreFromBundle(args);
            showResolutionSelection = getArguments().getBoolean("m_bShowResolutionSelection");
        }
        // The shared ResolutionPresets instance is given this video before its names are listed.
        // Apply later maps the spinner position back through getPreset on the same instance, so
        // that list's order must not change while the dialog is open.
        ResolutionPresets.getInstance().setSourceVideo(settings.getSourceVideo());

        final View dialogView = getSafeActivity().getLayoutInflater().inflate(R.layout.audio_mix_levels_dialog, null, false);
        if (!showResolutionSelection) {
            View resolutionLayout = dialogView.findViewById(R.id.resolutionLayout);
            resolutionLayout.setVisibility(View.GONE);
        } else {
            // video resolution selection
            resolutionSpinner = (Spinner) dialogView.findViewById(R.id.transcode_video_resolution);
            final String[] resolutionList = ResolutionPresets.getInstance().getResolutionNames();
            ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<>(getSafeActivity(), android.R.layout.simple_spinner_item, resolutionList);
            resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Once the adapter is set, integer division of the count picks the default entry:
            // index 2 of 5, index 3 of 6, or index 0 when the list is empty.
            resolutionSpinner.setAdapter(resolutionAdapter);

            // by default select one of the middle resolution items
            resolutionSpinner.setSelection(resolutionAdapter.getCount() / 2);

            // video quality selection
            qualitySpinner = (Spinner) dialogView.findViewById(R.id.transcode_video_output_quality);
            ArrayAdapter<String> qualityAdapter = new ArrayAdapter<> (this.getSafeActivity(), android.R.layout.simple_spinner_item, this.getSafeActivity().getResources().getStringArray(R.array.TranscodeVideoOutputQualityList));
            qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            qualitySpinner.setAdapter(qualityAdapter);
            // Index 1 is the default quality, which Apply maps to the value 12.
            qualitySpinner.setSelection(1);
        }

        videoVolumeSeekBar = (SeekBar) dialogView.findViewById(R.id.audio_mix_video_volume_seekBar);
        videoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic changes as well as user drags, because fromUser is
                // ignored. Each call reports both current levels, not only this bar's.
                notifyVolumesChanged();
            }
        });
        musicVolumeSeekBar = (SeekBar) dialogView.findViewById(R.id.audio_mix_music_volume_seekBar);
        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                notifyVolumesChanged();
            }
        });

        Dialog dialog = new AlertDialog.Builder(getSafeActivity())
                .setTitle(R.string.AUDIO_MIX_VOLUME_LEVELS_DLG_TITLE)
                .setView(dialogView)
                .setPositiveButton(R.string.APPLY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reports the final levels once more, then sends the resolution choice,
                        // dismisses, and only then calls onVolumeLevelsApplied.
                        notifyVolumesChanged();
                        // resolution selection
                        if (showResolutionSelection && resolutionListener != null && resolutionSpinner != null) {
                            final int resolutionIndex = resolutionSpinner.getSelectedItemPosition();
                            final ResolutionPreset resolutionPreset = ResolutionPresets.getInstance().getPreset (resolutionIndex);
                            final int qualityIndex = qualitySpinner.getSelectedItemPosition();
                            int quality;
                            // map the selected quality index to the output quality value
                            if (qualityIndex == 0) {
                                quality =2;
                            }
                            else if (qualityIndex == 1) {
                                quality =12;
                            }
                            else {
                                quality =24;
                            }
                            resolutionListener.onResolutionSelected(resolutionPreset.getWidth(), resolutionPreset.getHeight(), quality);
                        }
                        dismissAllowingStateLoss();
                        if (volumeListener != null) {
                            volumeListener.onVolumeLevelsApplied();
                        }
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only dismisses. Levels already sent through onVolumeLevelsChanged
                        // while dragging are not reset here.
                        dismissAllowingStateLoss();
                    }
                })
                .create();

        return (dialog);
    }

    /**
     * Reads both bar positions and converts them through volumeLevels; for example, video at 5 and
     * music at 7 report 1.0 and 2.0. Nothing is read when no volume listener is attached.
     */
    private void notifyVolumesChanged() {
        if (volumeListener != null) {
            int videoVolumeIndex = videoVolumeSeekBar.getProgress();
            int musicVolumeIndex = musicVolumeSeekBar.getProgress();
            float videoVolume = volumeLevels[videoVolumeIndex];
            float musicVolume = volumeLevels[musicVolumeIndex];
            volumeListener.onVolumeLevelsChanged(videoVolume, musicVolume);
        }
    }
}
