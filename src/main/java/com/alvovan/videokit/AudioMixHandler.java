/*
 * Builds and launches an FFmpeg job that puts an audio track onto a video, using video and audio
 * volume levels kept on this object. The levels start at 1.0 and change through the setters or the
 * volume dialog callback. They are read only when a command is built, so later changes do not
 * affect a job that has already started. addMusic calls prepareAddMusic, which stores the built
 * action in mixCommand, and then hands that action to ActivityUtils to run. createAddMusicCommand
 * is a separate path that returns a generator-based action carrying its inputs in an extras
 * bundle.
 */
package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alvovan.R;
import com.alvovan.action.AddMusicCommandGenerator;
import com.alvovan.action.FfmpegAction;
import com.alvovan.action.FileProcessAction;
import com.alvovan.codec.VideoAddMusicCommandGenerator;
import com.alvovan.gui.dialogs.AudioMixVolumeLevelsDialog;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.FileUtils;
import com.alvovan.util.UiUtils;

public class AudioMixHandler implements AudioMixVolumeLevelsDialog.VolumeLevelsListener {

	/**
	 * Scale for the video's own sound, 1.0 by default; saveState writes it to the bundle under a
	 * class-prefixed key.
	 */
	private float videoVolumeLevel = 1.0F;
	private float audioVolumeLevel = 1.0F;
	/**
	 * Set by prepareAddMusic and then run by addMusic; it holds the most recently built action.
	 */
	private FileProcessAction mixCommand = null;
	private FragmentActivity activity = null;
	
	public AudioMixHandler(FragmentActivity activity) {
		this.activity = activity;
	}

	public void saveState(Bundle bundle) {
		bundle.putFloat("AudioMixHandler.m_VideoVolumeLevel", videoVolumeLevel);
		bundle.putFloat("AudioMixHandler.m_AudioVolumeLevel", audioVolumeLevel);
	}

	public void setVideoVolumeLevel(float videoVolumeLevel) {
		this.videoVolumeLevel = videoVolumeLevel;
	}
	
	public void setAudioVolumeLevel(float audioVolumeLevel) {
		this.audioVolumeLevel = audioVolumeLevel;
	}
	
	@Override
	public void onVolumeLevelsChanged(float newVideolLevel, 
									  float newAudioLevel) {
		videoVolumeLevel = newVideolLevel;
		audioVolumeLevel = newAudioLevel;	
	}

	@Override
	public void onVolumeLevelsApplied() {
	}

	/**
	 * Builds mixCommand first, and runFFmpegActionWithInfos then runs that instance. Without
	 * audioInfo nothing is built or run.
	 */
	public void addMusic(VideoInfo videoInfo, 
			             MediaInfo audioInfo, 
			             boolean audioMixing,
			             int audioStartTime, int audioEndTime) {
		AppLog.info("AudioMixHandler.addMusic, video : " + videoInfo.fullPath 
				+ " Duration: " + videoInfo.getDuration());
		
		AVInfo avInfo = null;
		// Audio info is required: with null the method returns before anything is built, so
		// mixCommand keeps its previous value.
		if (audioInfo != null) {
			avInfo = audioInfo.loadAvInfo();
		} else {
			return;
		}
		// add music action
		prepareAddMusic(videoInfo, audioInfo, audioMixing, audioStartTime, audioEndTime);
		// log information before execution
		videoInfo.logInfo("AudioMixHandler.addMusic");
		// Passes the video's and the audio's AV info alongside the action built just above.
		ActivityUtils.runFFmpegActionWithInfos(activity, mixCommand, 
				120,
				videoInfo.getAvInfo(),
				avInfo); 
	}
	
	private void prepareAddMusic(VideoInfo videoInfo, MediaInfo audioInfo, 
			                     boolean audioMixing,
			                     int audioStartTime, int audioEndTime) {
		VideoAddMusicCommandGenerator commandGenerator = new VideoAddMusicCommandGenerator();
		
		// fix audio extension if necessary
		String audioExt = FileUtils.getExtension(audioInfo.m_FullPath);
		// When UiUtils flags the extension, the audio is copied to a temporary file named from the
		// temp directory, a slash, five random characters, a dot and the normalized extension,
		// e.g. <temp>/abcde.mp3.
		if (UiUtils.needsRenaming(audioExt)) {
			// copy the audio file to a temporary path with a corrected extension
			String newAudioDir = AppDirectories.getInstance().getTempDirectory() + "/";
			String audioPathTmp = newAudioDir + UiUtils.randomString(5);
			String tmpAudioPath = audioPathTmp + ".";
			String fixedAudioExt = tmpAudioPath + FileUtils.getNormalizedExtension(audioInfo.m_FullPath);
			// The temp file is used only if the copy succeeds, through the object returned by
			// copy(), so the passed-in audioInfo keeps its path. If the copy fails, the original
			// path is used.
			if (FileUtils.copyFile(audioInfo.m_FullPath, fixedAudioExt)) {
				// copy successful
				audioInfo = audioInfo.copy();
				audioInfo.m_FullPath = fixedAudioExt;
			}
		}
		
		mixCommand = commandGenerator.generateAddMusicAction(videoInfo, 
				audioInfo, videoVolumeLevel, audioVolumeLevel, 
				audioStartTime, audioEndTime);
		// Clears the cancel and output-suppression flags and sets the progress text before the
		// action goes to the runner.
		mixCommand.setCancelled(false);
		mixCommand.setSuppressOutput(false);
		mixCommand.setProgressMessage(activity.getString(R.string.ADD_MUSIC_PROGRESS));
	}
	
	/**
	 * Builds an action without computing the ffmpeg arguments here. It is marked as using a
	 * generator, named, and given an extras bundle holding the audio info, the current volume
	 * levels and the start and end times.
	 */
	public FileProcessAction createAddMusicCommand(MediaInfo audioInfo, int audioStartTime, int audioEndTime) {
		FfmpegAction cmdGenerator = new FfmpegAction();
		cmdGenerator.setUsesGenerator(true);
		cmdGenerator.setName("FFMPEGAddMusicCommandGenerator");
		cmdGenerator.setCancelled(false);
		cmdGenerator.setSuppressOutput(false);
		cmdGenerator.setProgressMessage(activity.getString(R.string.ADD_MUSIC_PROGRESS));
		cmdGenerator.setExtras(AddMusicCommandGenerator.createBundle(audioInfo, videoVolumeLevel, audioVolumeLevel, audioStartTime, audioEndTime));
		return cmdGenerator;
	}
	

}
