package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.alvovan.R;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.PathListener;

import java.util.Arrays;

/**
 * Lets the user pick the format of the audio extracted from a video, one of
 * ActivityUtils.AUDIO_EXTENSIONS; the format whose codec the video's audio already has is
 * preselected. The pick goes to the hosting activity's PathListener.onPathSelected as the
 * format's codec name from ActivityUtils.AUDIO_CODECS, e.g. "aac" for M4A.
 */
public class AudioFormatListDialog extends SafeDialogFragment {

    /**
     * @param audioCodecName the ffmpeg name of the video's audio codec, e.g. "aac"
     */
    public static AudioFormatListDialog newInstance(String audioCodecName) {
        final AudioFormatListDialog dialog = new AudioFormatListDialog();
        final Bundle args = new Bundle();
        args.putString("m_AudioCodecName", audioCodecName);
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(FragmentActivity activity) {
        AppLog.debug("AudioFormatListDialog.showDialog");
        try {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("AudioFormatListDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        try {
            activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Throwable t) {
            CrashlyticsWrapper.logException(t);
        }
        show(activity.getSupportFragmentManager(), "AudioFormatListDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String audioCodecName = getArguments().getString("m_AudioCodecName");
        // AUDIO_CODECS lists the codecs in the order of AUDIO_EXTENSIONS
        final int codecIndex = Arrays.asList(ActivityUtils.AUDIO_CODECS).indexOf(audioCodecName);
        // ".MP3" is shown as "MP3"
        final String[] formats = new String[ActivityUtils.AUDIO_EXTENSIONS.length];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = ActivityUtils.AUDIO_EXTENSIONS[i].substring(1);
        }
        return new AlertDialog.Builder(getSafeActivity())
                .setTitle(R.string.AUDIO_FORMAT_SELECTION)
                .setSingleChoiceItems(formats, Math.max(codecIndex, 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((PathListener) getSafeActivity()).onPathSelected(ActivityUtils.AUDIO_CODECS[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
