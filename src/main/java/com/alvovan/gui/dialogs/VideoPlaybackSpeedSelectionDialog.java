/*
 * Shows a seek bar dialog that changes the host activity's playback speed while the user drags it.
 * newInstance stores the starting speed under both saved keys, and onCreateDialog reads them back
 * from saved state or from the arguments. Each seek bar move turns progress into a speed, updates
 * the label and reports the speed at once. The host activity is the listener: onAttach picks it up
 * by a cast and onDetach drops it. Apply reports the current speed again, while Cancel, back or an
 * outside tap reports the initial speed so the host can undo the live changes.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.videokit.AppConfig;

/**
 * A dialog that allows user to change video playback speed of media player
 */
public class VideoPlaybackSpeedSelectionDialog
        extends SafeDialogFragment {

    /**
     * Implemented by the host activity; onAttach casts the context to this type.
     */
    public interface SpeedChangeListener {
        /**
         * called when user changes video playback speed
         * with this listener
         */
        void onSpeedChanged(float fSpeed);
    }

    private SeekBar seekBar = null;
    private TextView speedText = null;
    private SpeedChangeListener listener = null;
    /**
     * Speed shown in the label and sent on Apply; each seek bar move overwrites it.
     */
    private float currentSpeed = 1.0f;
    /**
     * Speed at opening, sent on Cancel or dismissal so the host can restore it.
     */
    private float initialSpeed = 1.0f;

    /**
     * Creates new dialog instance
     */
    public static VideoPlaybackSpeedSelectionDialog newInstance(float fInitialSpeed) {
        AppLog.info("VideoPlaybackSpeedSelectionDialog.newInstance");
        VideoPlaybackSpeedSelectionDialog videoPlaybackSpeedSelectionDialog = new VideoPlaybackSpeedSelectionDialog();
        Bundle bundle = new Bundle();
        // Both keys start equal, so a fresh dialog treats its opening speed as both the current
        // speed and the one to revert to.
        bundle.putFloat("m_fInitialSpeed", fInitialSpeed);
        bundle.putFloat("m_fCurrentSpeed", fInitialSpeed);
        videoPlaybackSpeedSelectionDialog.setArguments(bundle);
        return videoPlaybackSpeedSelectionDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys onCreateDialog reads, so a recreated dialog keeps the user's live
        // speed and the speed to revert to.
        if (null != outState) {
            outState.putFloat("m_fCurrentSpeed", currentSpeed);
            outState.putFloat("m_fInitialSpeed", initialSpeed);
        }
        super.onSaveInstanceState(outState);
    }

	/*
     * Android life cycle
	 */

    @Override
    public void onAttach(Context ctx) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("VideoPlaybackSpeedSelectionDialog.onAttach");
        }
        // If the activity does not implement SpeedChangeListener, the cast throws and the error is
        // logged. The listener then stays null, so speed changes are not reported.
        try {
            if (ctx instanceof Activity) {
                listener = (SpeedChangeListener) ctx;
            }
        } catch (Throwable th) {
            AppLog.error("VideoPlaybackSpeedSelectionDialog.onAttach, exception: " + th.toString());
            CrashlyticsWrapper.logException(th);
        }
        super.onAttach(ctx);
    }

    @Override
    public void onDetach() {
        // Clearing the reference stops callbacks to an activity that is going away.
        listener = null;
        super.onDetach();
    }

    /**
     * Shows this dialog.
     *
     * @param activity - the activity to which the dialog will attach
     */
    public void showDialog(final FragmentActivity activity) {

        AppLog.debug("VideoPlaybackSpeedSelectionDialog.showDialog");

        // Removes any earlier copy with the same tag, then pops the whole back stack inclusively
        // before show adds this one. Failures in either step are logged and the dialog is still
        // shown.
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("VideoPlaybackSpeedSelectionDialog");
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

        show(activity.getSupportFragmentManager(), "VideoPlaybackSpeedSelectionDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.info("VideoPlaybackSpeedSelectionDialog.onCreate");

        // A fresh dialog has no saved state, so the values come from the newInstance arguments;
        // missing keys fall back to 1.0.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        currentSpeed = savedInstanceState.getFloat("m_fCurrentSpeed", 1.0f);
        initialSpeed = savedInstanceState.getFloat("m_fInitialSpeed", 1.0f);

        int progress = speedToProgress(currentSpeed);

        View layout = getSafeActivity().getLayoutInflater().inflate(R.layout.video_playback_speed_selection_dialog, null, false);
        seekBar = (SeekBar) layout.findViewById(R.id.video_playback_speed_seekbar);
        // Progress is set before the change listener is attached, so this call does not run
        // onProgressChanged while speedText is still null.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int value, boolean isUser) {
                // Inverse of speedToProgress: progress 8 gives 0.1 * 10 = 1.0, and progress 0
                // gives 0.2. This also runs for programmatic changes, since isUser is ignored.
                currentSpeed = (0.1f * (value + 2));
                // Shows two decimals, so 1.0 becomes "1.00x".
                speedText.setText(String.format("%.2fx", currentSpeed));
                notifySpeedChanged(currentSpeed);
            }
        });
        speedText = (TextView) layout.findViewById(R.id.selected_playback_speed_text);
        speedText.setText(String.format("%.2fx", currentSpeed));

        AlertDialog dialog = new AlertDialog.Builder(getSafeActivity())
                .setTitle(R.string.PLAYBACK_SPEED)
                .setView(layout)
                .setPositiveButton(R.string.APPLY, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports the speed again even though each move already reported it.
                        notifySpeedChanged(currentSpeed);
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        notifySpeedChanged(initialSpeed);
                        dismissAllowingStateLoss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Back or an outside tap reverts just as Cancel does.
                        notifySpeedChanged(initialSpeed);
                        dismissAllowingStateLoss();
                    }
                })
                .create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.md_primary_background_semi_dark);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Fragment-level cancel path; it reports the initial speed, as the dialog's own cancel
        // listener also does.
        notifySpeedChanged(initialSpeed);
        super.onCancel(dialogInterface);
    }

    /**
     * Drops the value when no listener is attached, such as before onAttach or after onDetach.
     */
    private void notifySpeedChanged(float fSpeed) {
        if (null != listener) {
            listener.onSpeedChanged(fSpeed);
        }
    }

    private int speedToProgress(float fSpeed) {
        // Speed 1.0 gives round(10) - 2 = 8. Speed 0.25 gives round(2.5) = 3, minus 2 = 1, so
        // speeds snap to 0.1 steps.
        int progress = Math.round(fSpeed * 10) - 2;
        return progress;
    }
}
