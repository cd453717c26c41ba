package com.alvovan.videokit;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.action2.ActionUtils;
import com.alvovan.action2.CommonActionCompletionHandler;
import com.alvovan.action2.VideoAddMusicActionCompletionHandler;
import com.alvovan.ffmpeg.FfmpegListener;
import com.alvovan.gui.IconContextMenu;
import com.alvovan.gui.dialogs.ConfirmationDialog;
import com.alvovan.gui.dialogs.DialogCallback;
import com.alvovan.gui.dialogs.DialogFactory;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileSavedListener;
import com.alvovan.util.FileUtils;
import com.alvovan.util.MediaAccessData;
import com.alvovan.util.MediaScanner;
import com.alvovan.util.SelectionMethod;

import java.io.File;

/**
 * The screen every job opens. ActivityUtils.runFFmpegAction has already started the action whose
 * saved state is in the intent; this screen shows its progress, hands a completed action to the
 * completion handler its "HandlerId" names, and shows the result: a video to play or open, an
 * audio file (HandlerId 190) in the audio result screen, or the error. After a job whose action
 * may overwrite its source, it offers the saving options (menu 19): overwrite the original, once
 * the user has seen the result and confirmed, or save the result as a new file (menu 20).
 */
public class AlvovanRunnerActivity extends AppCompatActivity
        implements FfmpegListener, FileSavedListener, IconContextMenu.MenuItemListener, DialogCallback {

    private static final int HANDLER_AUDIO = 190;
    private static final int HANDLER_SPLIT = 200;

    private int handlerId = 0;
    private Bundle handlerBundle = null;
    /**
     * The action as it was saved into the intent; the running one is the helper's.
     */
    private FfmpegAction action = null;
    private boolean actionEnded = false;
    private CommonActionCompletionHandler completionHandler = null;

    private TextView messageView;
    private ProgressBar progressBar;
    private TextView percentView;
    private Button cancelButton;
    private TextView errorView;
    private View resultLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alvovan_runner_activity);

        Bundle extras = getIntent().getExtras();
        handlerId = extras.getInt("HandlerId");
        handlerBundle = extras.getBundle("Handler.Bundle.Key");
        action = FfmpegAction.createFromBundle(extras);
        AppLog.info("AlvovanRunnerActivity.onCreate, HandlerId: " + handlerId + " action: " + action.getDescription());

        messageView = (TextView) findViewById(R.id.runner_message);
        progressBar = (ProgressBar) findViewById(R.id.runner_progress);
        percentView = (TextView) findViewById(R.id.runner_percent);
        cancelButton = (Button) findViewById(R.id.runner_cancel);
        errorView = (TextView) findViewById(R.id.runner_error);
        resultLayout = findViewById(R.id.runner_result);

        messageView.setText(action.getProgressMessage());
        cancelButton.setVisibility(action.isCancelable() ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FfmpegAction running = AlvovanApplication.getFfmpegHelper().getAction(action.getInstanceId());
                if (running != null) {
                    running.setCancelled(true);
                }
            }
        });
    }

    /**
     * The action may have ended before this screen listened; its outcome is then taken from the
     * running action.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AlvovanApplication.getFfmpegHelper().setListener(this);
        FfmpegAction running = AlvovanApplication.getFfmpegHelper().getAction(action.getInstanceId());
        if (running != null && running.isFinished()) {
            if (running.isCancelled()) {
                onActionCancelled(running);
            } else if (running.isFailed()) {
                onActionFailed(running);
            } else {
                onActionCompleted(running);
            }
        }
    }

    @Override
    protected void onStop() {
        AlvovanApplication.getFfmpegHelper().removeListener(this);
        super.onStop();
    }

    @Override
    public void onProgressUpdate(int percentComplete) {
        if (!actionEnded) {
            progressBar.setProgress(percentComplete);
            percentView.setText(percentComplete + "%");
        }
    }

    @Override
    public void onActionCompleted(FileProcessAction completedAction) {
        if (!isOwnAction(completedAction)) {
            return;
        }
        onProgressUpdate(100);
        actionEnded = true;
        cancelButton.setVisibility(View.GONE);
        completionHandler = createCompletionHandler(completedAction);
        completionHandler.onActionCompleted(completedAction);
        // the split handler scans both pieces itself and closes this screen
        if (handlerId == HANDLER_SPLIT) {
            return;
        }
        // the audio result screen needs the media store's Uri of the file
        if (handlerId == HANDLER_AUDIO || action.isAddToMediaStore()) {
            MediaScanner mediaScanner = new MediaScanner(getApplicationContext());
            mediaScanner.setListener(this);
            mediaScanner.scanFile(completedAction.getDestinationPath());
        }
        if (handlerId != HANDLER_AUDIO) {
            showVideoResult(completedAction.getDestinationPath());
        }
        if (action.isOverwriteSource()) {
            DialogFactory.createVideoSavingOptionsContextMenu(this, completedAction).show(this);
        }
    }

    /**
     * Item 1 of menu 19 or 20 overwrites the original, item 2 of menu 19 asks for the new file's
     * name, item 2 of menu 20 gives the result that name.
     */
    @Override
    public void onItemSelected(int menuId, int itemId, FileProcessAction selectedAction) {
        if (itemId == 1) {
            ConfirmationDialog.newInstance(action.getDestinationPath()).showDialog(this);
        } else if (menuId == 19) {
            DialogFactory.createSaveAsDialog(selectedAction, false).show(getSupportFragmentManager(), "SaveAsDialogFragment");
        } else if (menuId == 20) {
            moveResult(selectedAction.getDestinationPath());
        }
    }

    /**
     * A cancelled menu 19 closes this screen itself; the result stays.
     */
    @Override
    public void onCancelled(int menuId) {
    }

    @Override
    public void onDismissed(int menuId) {
    }

    /**
     * Yes to deleting the original: the result takes its place.
     */
    @Override
    public void onCancelled() {
        String sourcePath = action.getSourcePath();
        File backup = new File(sourcePath + ".bak");
        if (new File(sourcePath).renameTo(backup)) {
            moveResult(sourcePath);
            if (sourcePath.equals(action.getDestinationPath())) {
                FileUtils.deleteFile(backup.getPath());
            } else {
                backup.renameTo(new File(sourcePath));
            }
        }
        completionHandler.onConfirmationPositiveButtonClicked();
    }

    /**
     * No, or a result that can't be played: the original and the result both stay.
     */
    @Override
    public void onCompleted() {
        completionHandler.onConfirmationNegativeButtonClicked();
    }

    @Override
    public void onDismissed() {
        completionHandler.onConfirmationDialogCanceled();
    }

    /**
     * The result is renamed to the path, scanned there and shown.
     */
    private void moveResult(String path) {
        if (!path.equals(action.getDestinationPath())
                && new File(action.getDestinationPath()).renameTo(new File(path))) {
            action.setOutputPath(path);
            MediaScanner mediaScanner = new MediaScanner(getApplicationContext());
            mediaScanner.setListener(this);
            mediaScanner.scanFile(path);
            showVideoResult(path);
        }
    }

    @Override
    public void onActionFailed(FileProcessAction failedAction) {
        if (!isOwnAction(failedAction)) {
            return;
        }
        actionEnded = true;
        ActionUtils.deleteOutput(failedAction);
        cancelButton.setVisibility(View.GONE);
        String error = ((FfmpegAction) failedAction).getErrorMessage();
        errorView.setText(error == null ? getString(R.string.runner_failed) : getString(R.string.runner_failed) + "\n" + error);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActionCancelled(FileProcessAction cancelledAction) {
        if (!isOwnAction(cancelledAction)) {
            return;
        }
        actionEnded = true;
        ActionUtils.deleteOutput(cancelledAction);
        finish();
    }

    /**
     * Told on the scanner's thread.
     */
    @Override
    public void onFileSaved(final String path, final Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaScannerHelper.getInstance(AlvovanRunnerActivity.this).onScanFinished();
                if (handlerId == HANDLER_AUDIO) {
                    ActivityUtils.openAudioResult(AlvovanRunnerActivity.this, uri);
                    finish();
                }
            }
        });
    }

    private boolean isOwnAction(FileProcessAction endedAction) {
        return !actionEnded && endedAction.getInstanceId() == action.getInstanceId();
    }

    /**
     * HandlerId 200 (split) has its own handler; every other job gets the common one, with this
     * screen and the handler bundle.
     */
    private CommonActionCompletionHandler createCompletionHandler(final FileProcessAction completedAction) {
        if (handlerId == HANDLER_SPLIT) {
            return new VideoAddMusicActionCompletionHandler(completedAction, this);
        }
        return new CommonActionCompletionHandler() {
            {
                this.action = completedAction;
                this.activity = AlvovanRunnerActivity.this;
                this.extras = handlerBundle;
            }
        };
    }

    /**
     * A preview is played at once.
     */
    private void showVideoResult(final String path) {
        resultLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.runner_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.playVideo(AlvovanRunnerActivity.this, path);
            }
        });
        findViewById(R.id.runner_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaAccessData mediaAccessData = new MediaAccessData();
                mediaAccessData.setAccessMethod(SelectionMethod.METHOD_BY_PATH);
                mediaAccessData.setMediaPath(path);
                ActivityUtils.startVideoPlayerMenu(AlvovanRunnerActivity.this, mediaAccessData, null);
            }
        });
        if (action.isPreview()) {
            ActivityUtils.playVideo(this, path);
        }
    }
}
