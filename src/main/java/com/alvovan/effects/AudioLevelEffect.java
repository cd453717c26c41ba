/*
 * Changes a video's audio volume with ffmpeg's volume filter, using a seek bar whose position maps
 * to a gain. createSettingsView inflates the panel once and wires the seek bar to
 * setVolumeProgress, which keeps the volume field and its label in step. onSettingsApplied commits
 * the bar position into m_SeekbarProgress, onSettingsCancelled rolls the bar and volume back to
 * it, and saveState/restoreState carry that position across recreation. buildPreviewCommand turns
 * the current volume into an ffmpeg command that copies the video stream and re-encodes only the
 * audio. Images are not handled, since buildCommand returns null.
 */
package com.alvovan.effects;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.R;
import com.alvovan.codec.AudioCodec;
import com.alvovan.codec.AudioCodecFactory;
import com.alvovan.codec.CodecNameMapper;
import com.alvovan.codec.ContainerFactory;
import com.alvovan.codec.VideoContainer;
import com.alvovan.util.FileNames;
import com.alvovan.util.FileUtils;
import com.alvovan.videokit.AppDirectories;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * AudioLevelEffect
 *
 */
public class AudioLevelEffect 
extends AbstractVideoEffect
{
	/**
	 * Shows the current volume with two decimals; it is only assigned once the settings view has
	 * been inflated.
	 */
	private TextView valueLabel = null;

    // volume level
    // seekbar control will set this value
    private final double minValue = 0.0;
    private final double maxValue = 1.0;

    // seekbar positions up to stepThreshold map to [minValue, maxValue]
    // with lowStep, higher positions add highStep per step above maxValue
    private final double lowStep = 0.01;
    private final double highStep = 0.03;
    private final int stepThreshold = 100; // seekbar step

	/**
	 * Starts at 0.5 and keeps that value until setVolumeProgress runs with a settings view
	 * present, so a command built before the panel is ever opened uses volume=0.50.
	 */
	private double volume = (maxValue - minValue) / 2.0;
	
	private SeekBar seekBar = null;
	
	// Stores position of the seek bar, to be restored on orientation change.
	private int m_SeekbarProgress = 100;
	
	public void saveState(Bundle state)
	{
		// Only the position is stored, not the volume; the volume is recomputed from the position
		// when the panel is created or a cancel replays it.
		state.putInt("m_SeekbarProgress", m_SeekbarProgress);
		super.saveState(state);
	}
	
	public void restoreState(Bundle state)
	{
		// volume is not updated here, so it keeps its old value until setVolumeProgress runs with
		// a settings view.
		m_SeekbarProgress = state.getInt("m_SeekbarProgress");
		super.restoreState(state);
	}	
	
	@Override
	public void onSettingsCancelled()
	{
		// Replays the committed position with setSeekbar true, so the bar, the volume and the
		// label all return to it and any unapplied drag is discarded.
		setVolumeProgress(m_SeekbarProgress, true);
	}
	
	@Override
	public void onSettingsApplied()
	{
		// Commits whatever the bar currently shows, so a later cancel returns to this position; it
		// needs createSettingsView to have assigned seekBar first.
		m_SeekbarProgress = seekBar.getProgress();
	}
	
	@Override
	public int getIconRes() {
		return R.drawable.ic_audio_volume_white_24dp;
	}

	@Override
	public View createSettingsView(
	           final Activity activity, 
	           VideoInfo videoInfo) {
		View view = null;
		
		// A panel that already exists is made visible and reused, keeping its listener and current
		// bar position.
		if(settingsView != null) 
		{
			settingsView.setVisibility(View.VISIBLE);
			view = settingsView;
		}
		else 
		{
			LayoutInflater inflater = LayoutInflater.from(activity);
			settingsView = inflater.inflate(R.layout.video_effect_audio_level_settings, null);

			valueLabel = (TextView)settingsView.findViewById(R.id.video_effect_slowmotion_text);
			
			seekBar = (SeekBar) settingsView.findViewById(R.id.video_toolbox_audio_level_setting_seekbar);		
						
			// The listener passes false because the bar already sits at the reported progress;
			// only the volume and the label need updating.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{				
			   @Override
			   public void onStopTrackingTouch(SeekBar seekBar) {}

			   public void onStartTrackingTouch(SeekBar seekBar) {}

			   public void onProgressChanged(SeekBar seekBar, int progress, boolean byTouch) 
			   {
                   setVolumeProgress(progress, false);
			   }
			});

            // Runs after the listener is attached so the label is filled immediately. If
            // setProgress changes the bar, the listener recomputes the same volume a second time,
            // which is harmless.
            setVolumeProgress(m_SeekbarProgress, true);
			// A freshly inflated panel is returned through the superclass, while a reused panel is
			// returned directly.
			view = super.createSettingsView(activity, videoInfo);
		}
		
		return view;
	}



    /**
     * update seekbar UI control and value from slider position
     * @param value slider position
     */

    private void setVolumeProgress(int value, boolean setSeekbar) {

        // Before the panel exists the call does nothing, so volume keeps its previous value.
        if(settingsView != null) {

            if (setSeekbar) {
                seekBar.setProgress(value);
            }

            // At or below the threshold the gain is linear at 0.01 per step: position 50 gives
            // 0.50 and position 100 gives 1.00.
            if (value <= stepThreshold) {
                volume = minValue + value * lowStep;
            } else {
                // Above the threshold each step adds 0.03 on top of 1.0: position 150 gives 1.0 +
                // 50 × 0.03 = 2.50.
                volume = minValue + (maxValue - minValue) + (value - stepThreshold) * highStep;
            }

            String volumeStr = String.format(Locale.US, "%.2f", volume);
            valueLabel.setText(volumeStr);
        }
    }
	
	public String[] buildPreviewCommand(VideoInfo videoInfo, boolean bForPreview) 
	{
		List<String> command = new LinkedList<String>();
		command.clear();
		
		command.add("ffmpeg");
		command.add("-i");
		command.add(videoInfo.fullPath);
		//filter audio
		command.add("-af");
		// Locale.US forces a '.' decimal separator, so the filter reads volume=0.50 rather than a
		// comma form in other locales.
		String volumeStr = String.format(Locale.US, "volume=%.2f", volume);
		command.add(volumeStr);

        // create only a video preview
        if(bForPreview) {  
            // create only the first 10 seconds
            if (videoInfo.getDuration() > 10000)
            {
            	// Only when getDuration() exceeds 10000 is the preview limited with -t 10; shorter
            	// clips are previewed whole.
            	command.add("-t");
            	command.add("10");          	
            }
        }

        // disable video encoding
        command.add("-vcodec");
        command.add("copy");

        // depending on the selected output file name extension
        // select a different pre-set
        VideoContainer container = ContainerFactory.create(
                FileUtils.getExtension(videoInfo.fullPath),
                videoInfo.getAvInfo());

        // adjust only the volume
        AudioCodec audioCodec = AudioCodecFactory.createByName(
                CodecNameMapper.fromFFmpegName(videoInfo.getAvInfo().m_AudioCodecName));

        // copy the same audio codec
        command.add("-acodec");
        // The audio filter makes ffmpeg re-encode the audio, so an encoder must be named.
        // Compressed codecs use the encoder name mapped from the codec's name, while uncompressed
        // ones reuse the input's ffmpeg codec name as it is.
        if (!audioCodec.isUncompressed()){
            command.add(CodecNameMapper.toEncoderName(audioCodec.getName()));
        }else{
            command.add(videoInfo.getAvInfo().m_AudioCodecName);
        }

        // set the highest available audio quality
        command.add("-q:a");
        command.add("255");
        command.add("-strict");
        command.add("-2");      // experimental codecs

        // add output file name
        if (bForPreview) {
             // The output extension comes from the container chosen from the input's extension,
             // not a fixed mp4. A preview goes to the app output directory, while a final render
             // passes null for the directory.
             outputFile = FileNames.buildOutputPath(
                             videoInfo.fullPath,
                             AppDirectories.getInstance().getOutputDirectory(),
                             container.getFileExtension());
        }
        else {
            outputFile = FileNames.buildOutputPath(
                            videoInfo.fullPath,
                            null,
                            container.getFileExtension());
        }
        // -y lets ffmpeg overwrite an existing file at outputFile without prompting.
        command.add("-y");
        command.add(outputFile);

        return command.toArray(new String[command.size()]);
	}

	/**
	 * Images have no audio to adjust, so this returns null and callers must cope with a null
	 * command.
	 */
	@Override
	public String[] buildCommand(
                        ImageInfo imageInfo) {
		// nothing to do
		return null;
	}
	
	@Override
	public String getName() 
	{
		return "Audio Level";
	}

	@Override
	public boolean hasSettings() {
		return false;
	}
	
}
