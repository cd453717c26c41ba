/*
 * Recolours video or images with a fixed ffmpeg curves filter and offers no adjustable settings,
 * so createSettingsView returns null. buildPreviewCommand and buildCommand start from the same
 * curves string, pass it through the EffectUtils watermark helpers and return an ffmpeg argument
 * array, storing the output path in outputFile. Video gets the shared EffectEncodeArgs re-encoding
 * and always writes mp4, while images get EXIF rotation before the watermark.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.view.View;

import com.alvovan.R;
import com.alvovan.util.FileNames;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * BlueishEffect
 *
 */
public class BlueishEffect 
extends AbstractVideoEffect
{
    @Override
    public int getIconRes() {
        return R.drawable.effect_icon_back_for_blueish;
    }

    @Override
    public View createSettingsView(
               final Activity activity,
               VideoInfo videoInfo) {
        return null;
    }



    @Override
    public String[] buildPreviewCommand(VideoInfo videoInfo, boolean bForPreview) {

        List<String> command = new LinkedList<String>();
        command.clear();

        command.add("ffmpeg");
        command.add("-i");
        command.add(videoInfo.fullPath);

        // Each channel's curve is a list of input/output control-point pairs in the 0..1 range.
        // The same literal is repeated in buildCommand, so any change must be made in both places.
        String colorCurves = "curves=r='0/0 .117647/0 1/1':"+
                                     "g='0/0 .125490/.101961 .345098/.368627 1/1':"+
                                     "b='0/0 .305882/.419608 .878431/.929412 1/1'";

        command.add("-vf");
        // The filter string goes through addWatermark together with watermarkEnabled, and the
        // string it returns is the one actually passed after -vf.
        colorCurves = EffectUtils.addWatermark(videoInfo, colorCurves, watermarkEnabled);
        command.add(colorCurves);

        // Create a video preview
        if(bForPreview) {
            // Previews are cut to 3 seconds, while a final render processes the whole clip.
            command.add("-t");
            command.add("3");
        }

        // add video encoding parameters
        command.addAll(EffectEncodeArgs.buildEncodeArgs(videoInfo, this, true));

        // add output file name
        if(bForPreview) {
             // A preview is written to the app output directory, while a final render passes null
             // and leaves the location to buildOutputPath.
             outputFile = FileNames.buildOutputPath(
                             videoInfo.fullPath,
                             AppDirectories.getInstance().getOutputDirectory(),
                             "mp4");
        }
        else {
            outputFile = FileNames.buildOutputPath(
                            videoInfo.fullPath,
                            null,
                            "mp4");
        }
        command.add("-y");
        // -y makes ffmpeg overwrite an earlier output at the same path instead of prompting.
        command.add(outputFile);

        return command.toArray(new String[command.size()]);
    }

    @Override
    public String[] buildCommand(
                    ImageInfo imageInfo)
    {
        List<String> command = new LinkedList<String>();
        command.clear();

        command.add("ffmpeg");
        command.add("-i");
        command.add(imageInfo.fullPath);

        String colorCurves = "curves=r='0/0 .117647/0 1/1':"+
                                     "g='0/0 .125490/.101961 .345098/.368627 1/1':"+
                                     "b='0/0 .305882/.419608 .878431/.929412 1/1'";

        command.add("-vf");
        // EXIF rotation is added to the chain before the watermark step, in the same order as the
        // other image commands in these effects.
        colorCurves = EffectUtils.addExifRotation(colorCurves, imageInfo);
        colorCurves = EffectUtils.addImageWatermark(imageInfo, colorCurves, watermarkEnabled);
        command.add(colorCurves);

        // add output file name
        outputFile = FileNames.buildOutputPath(
                        imageInfo.fullPath,
                        AppDirectories.getInstance().getOutputDirectory(),
                        null);
        // The extension argument was null, so buildOutputPath decides the image's output
        // extension.
        command.add("-y");
        command.add(outputFile);

        return command.toArray(new String[command.size()]);
    }


	
	@Override
	public String getName() {
		return "Blueish";
	}

    @Override
    public boolean hasSettings() {
        return true;
    }

}
