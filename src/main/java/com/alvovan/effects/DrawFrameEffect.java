/*
 * Draws a solid border around each video frame or around an image with the ffmpeg drawbox filter,
 * using a width from a slider and a color from a picker dialog. The slider moves borderWidth in
 * half-pixel steps, and the picker sets borderColor at once. OK copies the slider position and
 * color into borderWidthProgress and savedBorderColor, and cancel restores both. Building an image
 * command records that image's width in sourceWidth, and later video previews scale the border by
 * video width over that width.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.alvovan.R;
import com.alvovan.gui.colorpicker.ColorPickerDialog;
import com.alvovan.util.FileNames;
import com.alvovan.util.UiUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DrawFrameEffect extends AbstractVideoEffect {

  // border width
  private double borderWidth = 20;

  // image size
  private int sourceWidth = -1;

  // border width slider
  private SeekBar borderSeekBar = null;

  // current border width slider state
  private int borderWidthProgress = 10;

  // color picker button
  private Button colorButton = null;

  // current border color
  private int borderColor = 0xFF000000;

  // last applied border color
  private int savedBorderColor = 0xFF000000;

  @Override
  public int getIconRes() {
    return R.drawable.effect_icon_back_for_draw_frame;
  }

  @Override
  public View createSettingsView(final Activity activity,
      final VideoInfo selectedVideoFile) {
    if (settingsView != null) {
      settingsView.setVisibility(android.view.View.VISIBLE);
      return settingsView;
    }
    LayoutInflater inflater = LayoutInflater.from(activity);
    settingsView = inflater.inflate(R.layout.video_effect_draw_frame_settings, null);

    // cancel button
    final ImageButton cb = (ImageButton) settingsView.findViewById(R.id.effectSettingsCancelButton);
    cb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // restore slider state
        setBorderWidth(borderWidthProgress, true);
        // switch to previous view
        hideSettings(activity);
        // restore border color
        borderColor = savedBorderColor;
        // The button is repainted with the restored color because the picker may have changed it.
        colorButton.setBackgroundColor(borderColor);
        if (callback != null) {
          callback.onChanged();
        }
      }
    });

    // ok button
    final ImageButton okb = (ImageButton) settingsView.findViewById(R.id.effectSettingsOKButton);
    okb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // save border width
        borderWidthProgress = borderSeekBar.getProgress();
        // switch to previous view
        hideSettings(activity);
        // apply border color
        savedBorderColor = borderColor;
      }
    });

    // color picker button
    colorButton = (Button) settingsView.findViewById(R.id.video_effect_draw_frame_colorButton);
    colorButton.setBackgroundColor(borderColor);
    colorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showColorPicker(activity);
      }
    });

    // border width slider
    final SeekBar.OnSeekBarChangeListener bwLst = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        setBorderWidth(progress, false);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (callback != null) {
          callback.onChanged();
        }
      }
    };
    // Example: the default width 20 gives the initial progress 20 / 0.5 = 40.
    borderSeekBar = (SeekBar) settingsView.findViewById(R.id.video_effect_draw_frame_border_width_seekbar);
    // progress = border width / step
    borderSeekBar.setProgress((int) Math.round((double) borderWidth / 0.5));
    borderSeekBar.setOnSeekBarChangeListener(bwLst);

    return settingsView;
  }

  private void setBorderWidth(int progress, boolean redraw) {
    // Does nothing before the view exists, since borderSeekBar is null until then. Example:
    // progress 15 gives width 7.5, which the commands truncate to 7 when no scaling applies.
    if (settingsView != null) {
      if (redraw) {
        borderSeekBar.setProgress(progress);
      }
      // border width = progress * step
      borderWidth = (double) progress * 0.5;
    }
  }

  @Override
  public String[] buildPreviewCommand(VideoInfo selectedVideoFile, boolean shortPreview) {

    // size in pixels on _video_ size preview
    int previewBorderWidth = (int) borderWidth;

    // scale the border to the video when the image width is known
    if (sourceWidth > 0) {
      // Example: a 20 px border chosen for a 4000 px wide image becomes round(1280 / 4000 * 20) =
      // round(6.4) = 6 on a 1280 px wide video. While sourceWidth is still -1, the truncated
      // unscaled width is used instead.
      double scale = (double) selectedVideoFile.getWidth() / (double) sourceWidth;
      previewBorderWidth = (int) Math.round(scale * borderWidth);
    }

    List<String> command = new LinkedList<>();

    // ffmpeg
    command.clear();
    // executable
    command.add("ffmpeg");

    // input
    command.add("-i");
    command.add(selectedVideoFile.fullPath);

    // video filters
    String vf_params = String.format(Locale.US, "drawbox=x=0:y=0:w=iw:h=ih:color=#%06X:t=%d",
        borderColor & 0xFFFFFF, previewBorderWidth);
    // The alpha byte is masked off, and %06X prints the RGB as six uppercase hex digits, so
    // 0xFF000000 becomes #000000. t is the box thickness, and w=iw:h=ih spans the whole frame.
    command.add("-vf");
    String waterMarkFilter = EffectUtils.addWatermark(selectedVideoFile, vf_params,
        watermarkEnabled);
    command.add(waterMarkFilter);

    // preview only
    if (shortPreview) {
      // Only the short preview is cut to three seconds.
      command.add("-t");
      command.add("3");
    }

    // audio and video encoding
    List<String> encodeArgs = EffectEncodeArgs.buildEncodeArgs(selectedVideoFile,
        this, true);
    command.addAll(encodeArgs);

    // output file
    if ( shortPreview ) {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, AppDirectories.getInstance().getTempDirectory(), "mp4");
    } else {
      outputFile = FileNames.buildOutputPath(selectedVideoFile.fullPath, null, "mp4");
    }

    // -y lets ffmpeg overwrite a previous output.
    command.add("-y");
    command.add(outputFile);

    return (String[]) command.toArray(new String[command.size()]);
  }

  @Override
  public String[] buildCommand(ImageInfo imageInfo) {

    // remember the image width for scaling the preview border
    sourceWidth = UiUtils.getImageWidth(imageInfo.fullPath);

    // The image width above is stored as a side effect, so running this before a video preview
    // changes that preview's border size.
    List<String> command = new LinkedList<>();

    // ffmpeg
    command.clear();
    // executable
    command.add("ffmpeg");

    // input
    command.add("-i");
    command.add(imageInfo.fullPath);

    // video filters
    command.add("-vf");
    String vf_params;
    vf_params = String.format(Locale.US, "drawbox=x=0:y=0:w=iw:h=ih:color=#%06X:t=%d",
        borderColor & 0xFFFFFF, (int) borderWidth);
    // The image border uses borderWidth unscaled and truncated, because it is drawn at the image's
    // own size.
    vf_params = EffectUtils.addExifRotation(vf_params, imageInfo);
    String waterMarkFilter = EffectUtils.addImageWatermark(imageInfo, vf_params, watermarkEnabled);
    command.add(waterMarkFilter);

    // output file
    outputFile = FileNames.buildOutputPath(imageInfo.fullPath, AppDirectories.getInstance().getTempDirectory(), null);
    command.add("-y");
    command.add(outputFile);

    return (String[]) command.toArray(new String[command.size()]);
  }

  @Override
  public String getName() {
    return "Frame";
  }

  @Override
  public boolean hasSettings() {
    return false;
  }


  /**
   * The dialog starts at the current color. Its positive button applies the picked color at once
   * and notifies the callback, and its negative button leaves everything unchanged. The panel's OK
   * button keeps the change, and its cancel button undoes it.
   */
  private void showColorPicker(Activity activity) {
    final ColorPickerDialog dlg = new ColorPickerDialog(activity, borderColor);

    // Alpha is hidden because the commands mask it off.
    dlg.setAlphaSliderVisible(false);
    dlg.setTitle("Pick a Color!");

    dlg.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        borderColor = dlg.getColor();
        colorButton.setBackgroundColor(borderColor);
        if (callback != null) {
          callback.onChanged();
        }
      }
    });

    dlg.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    dlg.show();
  }
}
