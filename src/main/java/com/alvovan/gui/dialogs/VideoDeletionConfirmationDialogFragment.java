/*
 * Asks the user to confirm deleting either one video known only by its file path or the videos
 * held in a VideoSelection, and deletes them when OK is pressed. The static factories put the
 * mode, the recycle-bin flag and the listener flag into the arguments bundle. onCreateDialog reads
 * them back, or reads the bundle onSaveInstanceState wrote under the same keys, and builds the
 * title and message. On OK each file is moved to the recycle bin if requested, with permanent
 * deletion as the fallback. Videos that are really gone are removed from the MediaScannerHelper
 * index, and the counts are reported to the activity's DeletionListener.
 */
package com.alvovan.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.VideoSelection;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.FileUtils;
import com.alvovan.videokit.VideoInfo;
import com.alvovan.videokit.MediaScannerHelper;
import com.alvovan.recyclebin.RecycleBinManager;

public class VideoDeletionConfirmationDialogFragment extends SafeDialogFragment {

  /**
   * Selection mode: the selection writes itself into the same bundle as the flags, and
   * onCreateDialog rebuilds it with VideoSelection.restoreState. Pass true for
   * deletionListenerInActivity only when the host activity implements DeletionListener, because
   * the OK handler casts the activity to it.
   */
  public static VideoDeletionConfirmationDialogFragment createForSelection(VideoSelection selection, boolean deletionListenerInActivity, boolean sendToRecycleBin) {
    VideoDeletionConfirmationDialogFragment instance = new VideoDeletionConfirmationDialogFragment();
    Bundle args = new Bundle();
    args.putInt("m_DeleteAction", ACTION_DELETE_ONLY_SELECTED_VIDEO);
    selection.saveState(args);
    args.putBoolean("m_bListenerImplementedByActivity", deletionListenerInActivity);
    args.putBoolean("m_bSendToRecycleBin", sendToRecycleBin);
    instance.setArguments(args);
    return instance;
  }

  /**
   * Path mode, for a video known only by its file path. A null fileName leaves m_FilePath out of
   * the bundle, so filePath stays null: the OK handler then touches no file and the dialog shows
   * no message body.
   */
  public static VideoDeletionConfirmationDialogFragment createForFile(String fileName, boolean deletionListenerInActivity, boolean sendToRecycleBin) {
    VideoDeletionConfirmationDialogFragment instance = new VideoDeletionConfirmationDialogFragment();
    Bundle args = new Bundle();
    args.putInt("m_DeleteAction", VideoDeletionConfirmationDialogFragment.ACTION_DELETE_VIDEO_BY_PATH);
    if (fileName != null) {
      args.putString("m_FilePath", fileName);
    }
    args.putBoolean("m_bListenerImplementedByActivity", deletionListenerInActivity);
    args.putBoolean("m_bSendToRecycleBin", sendToRecycleBin);
    instance.setArguments(args);
    return instance;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Writes the same keys the factories use, so onCreateDialog reads either bundle the same way;
    // only the data of the current mode is stored.
    if (outState != null) {
      outState.putInt("m_DeleteAction", deleteAction);
      outState.putBoolean("m_bListenerImplementedByActivity", listenerInActivity);
      outState.putBoolean("m_bSendToRecycleBin", sendToRecycleBin);
      if (deleteAction == VideoDeletionConfirmationDialogFragment.ACTION_DELETE_VIDEO_BY_PATH) {
        outState.putString("m_FilePath", filePath);
      } else if (selection != null) {
        selection.saveState(outState);
      }
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    AppLog.info("VideoDeletionConfirmationDialogFragment.onStart");
    super.onStart();
  }

  @Override
  public void onStop() {
    AppLog.info("VideoDeletionConfirmationDialogFragment.onStop");
    super.onStop();
  }

  /**
   * Show the dialog in the given activity, remove all previous dialogs
   */
  public void showDialog(FragmentActivity activity) {
    AppLog.debug("VideoDeletionConfirmationDialogFragment.showDialog");
    try {
      // Any dialog already shown under this tag is removed first, so two copies never stack.
      // commitAllowingStateLoss lets this run even after the activity has saved its state;
      // failures are only logged and showing goes on.
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("VideoDeletionConfirmationDialogFragment");
      if (prev != null) {
        ft.remove(prev);
      }
      ft.addToBackStack(null);
      ft.commitAllowingStateLoss();
    } catch (Throwable t) {
      CrashlyticsWrapper.logException(t);
    }
    try {
      // Pops every back stack entry, including the one just added, so no earlier dialog
      // transaction stays on the stack.
      activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } catch (Throwable t) {
      CrashlyticsWrapper.logException(t);
    }

    show(activity.getSupportFragmentManager(), "VideoDeletionConfirmationDialogFragment");
  }

  @Override
  public void onDestroy() {
    AppLog.info("VideoDeletionConfirmationDialogFragment.onDestroy");
    super.onDestroy();
  }

  @Override
  public void onPause() {
    AppLog.info("VideoDeletionConfirmationDialogFragment.onPause");
    super.onPause();
  }

  @Override
  public void onResume() {
    AppLog.info("VideoDeletionConfirmationDialogFragment.onResume");
    super.onResume();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // On first creation there is no saved state, so the factory arguments are read; after
    // recreation the bundle from onSaveInstanceState carries the same keys.
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }
    // A missing m_DeleteAction falls back to selection mode, and missing booleans read as false,
    // so sendToRecycleBin is replaced here whatever its field default.
    deleteAction = savedInstanceState.getInt("m_DeleteAction", ACTION_DELETE_ONLY_SELECTED_VIDEO);
    listenerInActivity = savedInstanceState.getBoolean("m_bListenerImplementedByActivity");
    sendToRecycleBin = savedInstanceState.getBoolean("m_bSendToRecycleBin");
    int title = R.string.DELETE_VIDEO_TITLE;
    if (deleteAction == VideoDeletionConfirmationDialogFragment.ACTION_DELETE_VIDEO_BY_PATH) {
      // The path is always read from the original arguments, which hold the same value the saved
      // state stores.
      filePath = getArguments().getString("m_FilePath", null);
    } else {
      selection = new VideoSelection();
      selection.restoreState(savedInstanceState);
      // The plural title is used only when more than one video is selected.
      if (selection.hasMultiple()) {
        title = R.string.DELETE_SELECTED_VIDEOS;
      }
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity())
        .setIcon(R.drawable.ic_delete)
        .setTitle(title)
        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // The two counters separate files removed for good from files moved to the recycle
            // bin; a file that fails both ways counts in neither.
            int permanentDeleteCount = 0;
            int recycleBinCount = 0;
            if (deleteAction == VideoDeletionConfirmationDialogFragment.ACTION_DELETE_VIDEO_BY_PATH) {
              boolean fileDeleted = false;
              if (filePath != null) {
                // If the recycle bin is requested but the move fails, the file is deleted
                // permanently instead, so it still disappears but counts as a permanent delete.
                if (sendToRecycleBin) {
                  if (RecycleBinManager.getInstance().moveToRecycleBin(filePath)) {
                    fileDeleted = true;
                    recycleBinCount++;
                  } else {
                    if (FileUtils.deleteFile(filePath)) {
                      fileDeleted = true;
                      permanentDeleteCount++;
                    }
                  }
                } else {
                  if (FileUtils.deleteFile(filePath)) {
                    fileDeleted = true;
                    permanentDeleteCount++;
                  }
                }

                if (!fileDeleted) {
                  AppLog.warn("VideoDeletionConfirmationDialogFragment.ACTION_DELETE_ONLY_SELECTED_VIDEO, Utility.deleteFile failed!");
                  Toast.makeText(getSafeActivity().getApplicationContext(), "Cannot delete!", Toast.LENGTH_SHORT).show();
                } else {
                  AppLog.info("Video file deleted: " + filePath);
                }
              }
              // The index entry is removed only if the file itself is gone, so a failed delete
              // leaves the video listed.
              VideoInfo vi = MediaScannerHelper.getInstance(getSafeActivity()).findByPath(filePath);
              if (vi == null) {
                AppLog.warn("VideoDeletionConfirmationDialogFragment.ACTION_DELETE_ONLY_SELECTED_VIDEO, selected video is null!");
              } else {
                if (fileDeleted) {
                  MediaScannerHelper.getInstance(getSafeActivity()).removeVideo(vi);
                }
              }
            } else {
              // Example: three videos are selected with the recycle bin on. Two move there and the
              // third falls back to permanent deletion, so the listener receives
              // onVideosDeleted(1, 2).
              for (VideoInfo videoInfo : selection.getSelected()) {
                boolean fileDeleted = false;
                if (sendToRecycleBin) {
                  if (RecycleBinManager.getInstance().moveToRecycleBin(videoInfo.fullPath)) {
                    recycleBinCount++;
                    fileDeleted = true;
                  } else {
                    if (FileUtils.deleteFile(videoInfo.fullPath)) {
                      fileDeleted = true;
                      permanentDeleteCount++;
                    }
                  }
                } else {
                  if (FileUtils.deleteFile(videoInfo.fullPath)) {
                    fileDeleted = true;
                    permanentDeleteCount++;
                  }
                }

                // A file that could not be removed is skipped, so its index entry survives.
                if (!fileDeleted) {
                  AppLog.info("Cannot delete video: " + videoInfo.fullPath);
                  continue;
                } else {
                  AppLog.info("Video file deleted from file system: " + videoInfo.fullPath);
                }

                MediaScannerHelper.getInstance(getSafeActivity()).removeVideo(videoInfo);
              }
            }
            // The cast is inside the try, so a host activity that does not implement
            // DeletionListener only causes a logged error, not a crash.
            if (listenerInActivity) {
              try {
                AppLog.debug("VideoDeletionConfirmationDialogFragment.ACTION_DELETE_ONLY_SELECTED_VIDEO, notifiying listener!");
                ((DeletionListener) getSafeActivity()).onVideosDeleted(permanentDeleteCount, recycleBinCount);
              } catch (Throwable t) {
                AppLog.error("VideoDeletionConfirmationDialogFragment.onCreateDialog, exception: " + t.toString());
                CrashlyticsWrapper.logException(t);
              }
            } else {
              AppLog.debug("VideoDeletionConfirmationDialogFragment.ACTION_DELETE_ONLY_SELECTED_VIDEO, no listener!");
            }
          }
        })
        .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // User clicked cancel button.
          }
        });

    // The body is the file name without its extension. The cannot-undo warning is appended only
    // for permanent deletion, and only while an activity is attached.
    if ((deleteAction == VideoDeletionConfirmationDialogFragment.ACTION_DELETE_VIDEO_BY_PATH) && (filePath != null)) {
      String dialogBody = FileUtils.getFileNameWithoutExtension(filePath);
      if (!sendToRecycleBin) {
        Activity activity = getSafeActivity();
        if (activity != null) {
          dialogBody += "\n\n";
          dialogBody += activity.getString(R.string.CANNOT_UNDO_THIS_OPERATION);
        }
      }
      builder.setMessage(dialogBody);
    } else if ((selection != null) && !selection.hasMultiple()) {
      String filePath = null;
      for (VideoInfo v : selection.getSelected()) {
        filePath = v.fullPath;
        break;
      }
      String dialogBody = "";
      if (filePath != null) {
        dialogBody = FileUtils.getFileNameWithoutExtension(filePath);
      }
      if (!sendToRecycleBin) {
        Activity activity = getSafeActivity();
        if (activity != null) {
          dialogBody += "\n\n";
          dialogBody += activity.getString(R.string.CANNOT_UNDO_THIS_OPERATION);
        }
      }
      builder.setMessage(dialogBody);
    } else if ((selection != null) && selection.hasMultiple()
        && !sendToRecycleBin) {
      builder.setMessage(R.string.CANNOT_UNDO_THIS_OPERATION);
    }

    return builder.create();
  }

  /**
   * Implemented by the parent activity to be notified about the deleted videos
   */
  public interface DeletionListener {
    /**
     * Called when the video is properly deleted, but it can still be in the RecycleBin
     */
    void onVideosDeleted(int deletedCount, int recycledCount);
  }

  /**
   * Delete the currently selected video
   */
  private static final int ACTION_DELETE_ONLY_SELECTED_VIDEO = 1;
  /**
   * Delete a video we do only know the file path, NOT the whole video info object
   */
  private static final int ACTION_DELETE_VIDEO_BY_PATH = 2;
  /**
   * What it is that needs to be deleted
   */
  private int deleteAction = ACTION_DELETE_ONLY_SELECTED_VIDEO;
  /**
   * Set only in path mode.
   */
  private String filePath = null;
  /**
   * When true, the OK handler reports counts to the host activity as a DeletionListener.
   */
  private boolean listenerInActivity = false;
  private boolean sendToRecycleBin = true;
  /**
   * Rebuilt from the bundle in selection mode; stays null in path mode.
   */
  private VideoSelection selection = null;
}
