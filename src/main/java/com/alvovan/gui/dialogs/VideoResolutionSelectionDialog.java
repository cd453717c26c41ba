/*
 * Lets the user pick an output resolution and a quality level, then reports the width, height and
 * level to the host activity. The VideoInfo and a maximum height travel through the arguments or
 * saved state. onCreateDialog sets that height on the shared ResolutionPresets instance and fills
 * the resolution spinner from it. On Apply, the chosen position is mapped back to a preset with
 * getPreset. The quality spinner's position is turned into a level as soon as it changes. The host
 * activity is the listener: onAttach casts it and onDetach clears it.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.resolution.ResolutionPreset;
import com.alvovan.util.resolution.ResolutionPresets;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.VideoInfo;

/**
 * A dialog allowing a user to select a desired resolution of a video
 * file.
 */
public class VideoResolutionSelectionDialog
        extends SafeDialogFragment {

    /**
     * Implemented by the host activity; receives the chosen preset's width and height and the
     * mapped quality level.
     */
    public interface ResolutionSelectionListener {
        /**
         * called when a user selects the resolution and quality level
         */
        void onResolutionSelected(
                final int currentResolutionWidth,
                final int currentResolutionHeight,
                final int qualityLevel);
    }

    private ResolutionSelectionListener listener = null;
    private Spinner resolutionSpinner = null;
    private Spinner qualitySpinner = null;
    /**
     * Restored in onCreateDialog and written back on save, so recreation keeps it.
     */
    private VideoInfo settings = null;
    /**
     * Matches the first quality entry, which is selected when the dialog opens.
     */
    private int qualityLevel = 2;
    /**
     * Fallback height used when neither bundle has the key.
     */
    private int maxHeight = 1080;

    /**
     * Creates new dialog instance
     */
    public static VideoResolutionSelectionDialog newInstance(
            VideoInfo settings,
            int maxHeight) {
        AppLog.info("VideoResolutionSelectionDialog.newInstance");
        VideoResolutionSelectionDialog dialog = new VideoResolutionSelectionDialog();
        Bundle bundle = new Bundle();
        // settings must not be null here, because saveToBundle is called on it directly.
        settings.saveToBundle(bundle);
        bundle.putInt("m_MaxHeight", maxHeight);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Shows this dialog.
     *
     * @param activity - the activity to which the dialog will attach
     */
    public void showDialog(final FragmentActivity activity) {

        AppLog.debug("VideoResolutionSelectionDialog.showDialog");

        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("VideoResolutionSelectionDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } catch (final Throwable t) {
            CrashlyticsWrapper.logException(t);
        }

        try {
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (final Throwable t) {
            CrashlyticsWrapper.logException(t);
        }

        show(activity.getSupportFragmentManager(), "VideoResolutionSelectionDialog");
    }

    /**
     * Writes the keys onCreateDialog reads, so the video and the height cap survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && null != settings) {
            settings.saveToBundle(outState);
        }
        outState.putInt("m_MaxHeight", maxHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.info("VideoResolutionSelectionDialog.onCreateDialog");

        // A fresh VideoInfo is filled from saved state when present, otherwise from the arguments.
        settings = new VideoInfo();

        if (null != savedInstanceState) {
            settings.restoreFromBundle(savedInstanceState);
            maxHeight = savedInstanceState.getInt("m_MaxHeight", 1080);
        } else {
            settings.restoreFromBundle(getArguments());
            maxHeight = getArguments().getInt("m_MaxHeight", 1080);
        }
        // Set before the names are read, so the spinner list and the getPreset lookup on Apply
        // both use this configuration. The lookup relies on the shared instance still holding it
        // at that point.
        ResolutionPresets.getInstance().setMaxHeight(maxHeight);

        final View layout = getSafeActivity().getLayoutInflater().inflate(R.layout.video_resolution_selection_dialog, null, false);

        resolutionSpinner = (Spinner) layout.findViewById(R.id.transcode_video_resolution);
        String[] resolutionNames = ResolutionPresets.getInstance().getResolutionNames();
        ArrayAdapter adapter = new ArrayAdapter(getSafeActivity(), android.R.layout.simple_spinner_item, resolutionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner.setAdapter(adapter);
        // Opens on the last name in the list.
        resolutionSpinner.setSelection(adapter.getCount() - 1);

        qualitySpinner = (Spinner) layout.findViewById(R.id.transcode_video_output_quality);
        adapter = new ArrayAdapter(
                getSafeActivity(),
                android.R.layout.simple_spinner_item,
                getSafeActivity().getResources().getStringArray(R.array.TranscodeVideoOutputQualityList)
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(adapter);
        // Index 0 agrees with the qualityLevel default of 2, so Apply sends 2 even if the user
        // never touches this spinner.
        qualitySpinner.setSelection(0);
        qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 gives 2, position 1 gives 12, and every later position gives 24, so
                // any extra array entries all map to 24.
                if (i == 0) {
                    qualityLevel = 2;
                } else if (i == 1) {
                    qualityLevel = 12;
                } else {
                    qualityLevel = 24;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getSafeActivity())
                .setTitle(R.string.SELECT_VIDEO_RESOLUTION)
                .setView(layout)
                .setPositiveButton(R.string.APPLY, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != listener) {
                            // The spinner position is used directly as the preset index, so this
                            // relies on getResolutionNames and getPreset sharing one ordering.
                            final int targetResolutionIndex = resolutionSpinner.getSelectedItemPosition();
                            final ResolutionPreset selectedResolution =
                                    ResolutionPresets.getInstance().getPreset(targetResolutionIndex);
                            listener.onResolutionSelected(
                                    selectedResolution.getWidth(),
                                    selectedResolution.getHeight(),
                                    qualityLevel
                            );
                        }
                        // Dismisses whether or not a listener is attached; with none, the choice
                        // is dropped.
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports nothing to the listener.
                        dismissAllowingStateLoss();
                    }
                })
                .create();

        return dialog;
    }

	/*
     * Android lifecycle methods
	 */

    /**
     * called when the dialog is attached to the main activity
     */
    @Override
    public void onAttach(Context ctx) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoResolutionSelectionDialog.onAttach");
        }
        // If the activity lacks the interface, the failed cast is logged and the listener stays
        // null, so Apply reports nothing.
        try {
            if (ctx instanceof Activity) {
                listener = (ResolutionSelectionListener) ctx;
            }
        } catch (Throwable th) {
            AppLog.error("VideoResolutionSelectionDialog.onAttach, exception: " + th.toString());
            CrashlyticsWrapper.logException(th);
        }
        super.onAttach(ctx);
    }

    @Override
    public void onDetach() {
        // Stops callbacks reaching an activity that is being detached.
        listener = null;
        super.onDetach();
    }
}
