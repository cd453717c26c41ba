/*
 * Renames a video file through a text-entry dialog. newInstance writes the VideoInfo into the
 * arguments, and onCreateDialog restores it from saved state or the arguments and prefills the
 * title. Apply builds a new path in the same folder with the old extension. If that path already
 * exists, a toast is shown and nothing changes. Otherwise MediaScannerHelper is asked to rename,
 * getting the new path only when a file move is possible, and the listener passed to showDialog is
 * told. The other lifecycle overrides only log.
 */
package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.FileUtils;
import com.alvovan.videokit.MediaScannerHelper;
import com.alvovan.videokit.VideoInfo;

public class VideoRenameDialogFragment
        extends SafeDialogFragment {

    /**
     * Passed in through showDialog rather than taken from the activity.
     */
    public interface RenameListener {
        /**
         * called after a video has been renamed
         */
        void onRenamed();
    }

    /**
     * a media file to rename
     */
    private VideoInfo video = null;
    /**
     * Set only by showDialog and never saved, so a dialog recreated by the system has no listener.
     */
    private RenameListener listener = null;

    /**
     * Creates new dialog instance
     *
     * @param videoToDelete - the video to rename
     */
    public static VideoRenameDialogFragment newInstance(VideoInfo videoToDelete) {
        // A null video yields a null dialog after logging, so callers must check the result before
        // calling showDialog.
        VideoRenameDialogFragment dialog = null;
        if (null == videoToDelete) {
            AppLog.error("VideoRenameDialogFragment.newInstance,videoToDelete is null! ");
        } else {
            dialog = new VideoRenameDialogFragment();
            Bundle args = new Bundle();
            videoToDelete.saveToBundle(args);
            dialog.setArguments(args);
        }
        return dialog;
    }

    /**
     * Shows this dialog.
     *
     * @param activity - the activity to which the dialog will attach
     */
    public void showDialog(final AppCompatActivity activity, RenameListener l) {

        AppLog.debug("VideoRenameDialogFragment.showDialog");

        // Removes earlier copies by tag and pops the back stack inclusively before showing. Errors
        // are logged and showing continues.
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("VideoRenameDialogFragment");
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

        // Stored before show, so it is in place when the user presses Apply.
        listener = l;
        show(activity.getSupportFragmentManager(), "VideoRenameDialogFragment");
    }

	/*
     * Android lifecycle methods
	 */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state wins when present, so a recreated dialog uses the VideoInfo written by
        // onSaveInstanceState.
        final Bundle dataSource = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        video = new VideoInfo();
        video.restoreFromBundle(dataSource);

        View layout = getSafeActivity().getLayoutInflater().inflate(R.layout.video_rename_text_entry, null);

        final EditText editText = (EditText) layout.findViewById(R.id.video_rename_edit);
        // Prefills the current title so the user edits it rather than typing it from scratch.
        editText.setText(video.title);

        return new AlertDialog.Builder(getSafeActivity())
                .setTitle(R.string.RENAME)
                .setView(layout)
                .setIcon(R.drawable.ic_rename_white_24dp)
                .setPositiveButton(R.string.APPLY, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        boolean movePossible = false;
                        final String videoExtension = FileUtils.getExtension(video.fullPath);
                        // With parent "/x", extension "mp4" and typed text "clip", the result is
                        // "/x/clip.mp4". The extension always comes from the old path, so the user
                        // cannot change it here.
                        final String newPath = FileUtils.getParentPath(video.fullPath) + "/" + editText.getText() + "." + videoExtension;

                        // check if the file with new name exists
                        if (FileUtils.exists(newPath)) {
                            // The toast is the only result on this branch: no rename runs and the
                            // listener is not called.
                            Toast.makeText(getSafeActivity().getApplicationContext(),
                                    getSafeActivity().getString(R.string.error_file_exists),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // check move / rename possible
                            boolean isMovable = FileUtils.isMovable(video.fullPath);
                            if (isMovable) {
                                // renamePossible is asked only when the source is movable;
                                // otherwise movePossible stays false.
                                movePossible = FileUtils.renamePossible(video.fullPath, newPath);
                            }

                            if (movePossible) {
                                MediaScannerHelper.getInstance(getSafeActivity())
                                        .renameVideo(
                                                video,
                                                newPath,
                                                editText.getText().toString()
                                        );
                            } else {
                                // When no move is possible, null is passed in place of newPath,
                                // while the typed title is still handed over.
                                MediaScannerHelper.getInstance(getSafeActivity())
                                        .renameVideo(
                                                video,
                                                null,
                                                editText.getText().toString()
                                        );
                            }
                            // Runs after either rename call, but not when the target path already
                            // existed.
                            if (null != listener) {
                                listener.onRenamed();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    // Empty handler; the dialog closes after the click and nothing changes.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreateDialog reloads the video from here after recreation
        video.saveToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * These lifecycle overrides only log each step before delegating.
     */
    @Override
    public void onStart() {
        AppLog.info("VideoRenameDialogFragment.onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.info("VideoRenameDialogFragment.onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AppLog.info("VideoRenameDialogFragment.onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLog.info("VideoRenameDialogFragment.onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.info("VideoRenameDialogFragment.onResume");
        super.onResume();
    }
}
