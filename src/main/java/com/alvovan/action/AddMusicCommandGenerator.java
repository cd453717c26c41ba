/*
 * Turns an add-music request held in a Bundle into a command argument vector. createBundle writes
 * the volume levels, the audio start and end times, and the music MediaInfo. generateCommand reads
 * the same keys back and wraps the output file in a VideoInfo with the given AVInfo.
 * VideoAddMusicCommandGenerator then builds an action, and generateCommand returns that action's
 * argv.
 */
package com.alvovan.action;

import android.os.Bundle;

import com.alvovan.codec.VideoAddMusicCommandGenerator;
import com.alvovan.ffmpeg.NativeWrapper;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.MediaInfo;
import com.alvovan.videokit.VideoInfo;

public class AddMusicCommandGenerator implements CommandGenerator {
	private FileProcessAction action = null;
	
	@Override
	public String[] generateCommand(String outputFile, AVInfo tempAVInfo, Bundle bundle) {
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.fullPath = outputFile;
		// Gives a negative id from 0 down to -2147483646; for example, a random value of 0.5 gives
		// -1073741823.
		videoInfo.id = (int) (- Math.random() * Integer.MAX_VALUE);
		videoInfo.setUseLocalAvInfo(true);
		videoInfo.setAvInfo(tempAVInfo);		
		float fVideoVolumeLevel = bundle.getFloat("fVideoVolumeLevel");
		float fAudioVolumeLevel = bundle.getFloat("fAudioVolumeLevel");
		int audioStartTime = bundle.getInt("audioStartTime");
		int audioEndTime = bundle.getInt("audioEndTime");

		MediaInfo audioMediaInfo = new MediaInfo();
		audioMediaInfo.restoreFromBundle(bundle);
		// When the bundle holds no AVInfo, it is read from the file at m_FullPath through
		// NativeWrapper.
		if (audioMediaInfo.getAvInfo() == null){
			audioMediaInfo.setAvInfo(NativeWrapper.getInstance().getAvInfo(audioMediaInfo.m_FullPath));
		}
		audioMediaInfo.setUseLocalAvInfo(true);			
		VideoAddMusicCommandGenerator generator = new VideoAddMusicCommandGenerator();
		action = generator.generateAddMusicAction(videoInfo, audioMediaInfo, fVideoVolumeLevel, fAudioVolumeLevel, audioStartTime, audioEndTime);
		return action.getCommandArgv();
	}
	
	@Override
	public String getName() {
		// Valid only after generateCommand has stored the action; before that, action is null.
		return action.getDestinationPath();
	}	
	
	public static Bundle createBundle(MediaInfo mediaInfo, float fVideoVolumeLevel, float fAudioVolumeLevel, int audioStartTime, int audioEndTime){
		Bundle bundle = new Bundle();
		bundle.putFloat("fVideoVolumeLevel", fVideoVolumeLevel); 
		bundle.putFloat("fAudioVolumeLevel", fAudioVolumeLevel);
		bundle.putInt("audioStartTime", audioStartTime);
		bundle.putInt("audioEndTime", audioEndTime);
		mediaInfo.saveToBundle(bundle);
		return bundle;
	}
}
