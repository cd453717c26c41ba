/*
 * Lets the user write a text over a chosen range of the video and renders it with ffmpeg. The
 * player's range listener keeps videoStartTime and videoEndTime current, and the colour picker
 * edits the shared text entry 0 of OverlayTextController. The add option waits for the video's AV
 * info. onReadFinished then fills in the typed text, draws it into a PNG with drawText and runs an
 * overlay command over the chosen range before the activity closes.
 */
package com.alvovan.videokit;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.codec.OverlayCommandGenerator;
import com.alvovan.gui.colorpicker.ColorPickerDialog;
import com.alvovan.player.PlaybackController;
import com.alvovan.player.ZeoVideoView;
import com.alvovan.text.OverlayTextController;
import com.alvovan.text.TextData;
import com.alvovan.util.AVInfoCache;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.BlockingAVInfoReader;
import com.alvovan.util.CacheCleaner;
import com.alvovan.util.ImageUtility;
import com.alvovan.util.UiUtils;

/**
 * Writes a text over the video, in the top left corner, between the two thumbs of the range bar.
 * The text is drawn into a picture with the size, colour and typeface of its TextData, and the
 * picture is laid over the video.
 */
public class VideoAddTextActivity extends AppCompatActivity
        implements BlockingAVInfoReader.ReadCallback, TouchListener {

    /**
     * Distance of the text from the top left corner, in video pixels.
     */
    private static final int TEXT_MARGIN = 10;

    private VideoInfo videoItem = null;
    private PlaybackController playbackController = null;
    private EditText textEdit = null;
    private int videoStartTime = 0;
    private int videoEndTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("VideoAddTextActivity.onCreate");
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.video_add_text_activity);

        videoItem = ActivityUtils.getSelectedVideo(this, savedInstanceState);
        // Without a video the activity closes at once; playbackController stays null, which
        // onDestroy allows for.
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.CANNOT_LOAD_VIDEO), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Starts the read without a callback; the add option later waits for the info through
        // BlockingAVInfoReader.
        if (videoItem.getAvInfo() == null) {
            AVInfoCache.getInstance().readAVInfo(videoItem, null);
        }
        ActivityUtils.setupActionBar(this, R.string.screen_add_text);

        textEdit = (EditText) findViewById(R.id.add_text_edit);
        ZeoVideoView videoView = (ZeoVideoView) findViewById(R.id.videoview);
        videoView.setTouchListener(this);
        playbackController = VideoTrimActivity.setUpPlayer(this, videoView, videoItem,
                new VideoTrimActivity.RangeListener() {
                    @Override
                    public void onRangeChanged(int startTime, int endTime) {
                        videoStartTime = startTime;
                        videoEndTime = endTime;
                    }
                });
        // Set after the player so the range starts as the whole video, 0 to its duration, until
        // the range bar reports a change.
        videoEndTime = videoItem.getDuration();
    }

    @Override
    protected void onDestroy() {
        if (playbackController != null) {
            playbackController.finalize();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_add_text_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.option_text_color:
                showColorPicker();
                break;
            case R.id.option_add_text_video:
                new BlockingAVInfoReader().readAVInfo(this, videoItem, this, "addText");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showColorPicker() {
        // Edits the same TextData that onReadFinished reads, so the colour chosen here is used by
        // the next render; cancelling leaves it unchanged.
        final TextData textData = OverlayTextController.getInstance().getTextData(0);
        final ColorPickerDialog dialog = new ColorPickerDialog(this, textData.getColor());
        dialog.setAlphaSliderVisible(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                textData.setColor(dialog.getColor());
                OverlayTextController.getInstance().updateTextData(0, textData);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    @Override
    public void onTouchEventOccurred(MotionEvent motionEvent) {
        // A tap on the video toggles between playing and paused.
        if (playbackController.isPlaying()) {
            playbackController.pause();
        } else {
            playbackController.play();
        }
    }

    @Override
    public void onReadFinished(String tag) {
        playbackController.pause();
        TextData textData = OverlayTextController.getInstance().getTextData(0);
        // An empty field falls back to the HELLO string, so drawText always gets some text.
        textData.setText(textEdit.getText().length() > 0 ? textEdit.getText().toString() : getString(R.string.HELLO));
        String imagePath = drawText(textData);

        OverlayCommandGenerator generator = new OverlayCommandGenerator();
        // The start is floored and the end rounded up to whole seconds so the range is never cut
        // short: 2500 to 7200 ms gives 2 to 8 s.
        FfmpegAction action = new FfmpegAction();
        // the overlay is enabled by whole seconds
        action.setCommandArgv(generator.generateOverlayCommand(videoStartTime / 1000, (videoEndTime + 999) / 1000,
                videoItem, imagePath, TEXT_MARGIN, TEXT_MARGIN));
        action.setSourcePath(videoItem.fullPath);
        action.setOutputPath(generator.getOutputPath());
        action.setProgressMessage(getString(R.string.PREPARING));
        // The action runs with the video's AV info; the activity closes right after handing it
        // off.
        ActivityUtils.runFFmpegActionWithInfos(this, action, 300, videoItem.getAvInfo());
        finish();
    }

    /**
     * Draws the text into a transparent picture just as large as the text and returns its path.
     */
    private String drawText(TextData textData) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textData.getColor());
        paint.setTypeface(textData.getTypeface());
        // The sp size becomes pixels through scaledDensity, so the picture's size follows the
        // device's screen and font scale.
        paint.setTextSize(textData.getTextSizeSp() * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width and height are at least 1 because Bitmap.createBitmap rejects a zero dimension.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(textData.getText())));
        // ascent is negative, so descent minus ascent is the full line height: ascent -38 and
        // descent 10 give 48 px.
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Putting the baseline at -ascent puts the top of the tallest glyphs at row 0, 38 px down
        // in the example above.
        new Canvas(bitmap).drawText(textData.getText(), 0, -metrics.ascent, paint);
        // Five random characters name the file in the temp directory, and CacheCleaner is told
        // about it below so it can be removed later.
        String imagePath = AppDirectories.getInstance().getTempDirectory() + "/" + UiUtils.randomString(5) + ".png";
        ImageUtility.savePngFile(bitmap, imagePath);
        // The bitmap is recycled only after it has been written, since the saved PNG is all the
        // overlay command uses.
        bitmap.recycle();
        CacheCleaner.getInstance().addFile(imagePath);
        return imagePath;
    }
}
