/*
 * Coordinates joining several videos, optionally with a music track mixed in. The caller sets the
 * audio, its time interval and two volumes. detectJoinType sorts the inputs into a numbered mode
 * that getJoinType returns. join and joinWithResolution each build a FileProcessAction, append a
 * music step in an ActionSequence when audio is set, and check free space. Each then hands the
 * work to ActivityUtils.runFFmpegAction together with a bundle snapshot of this helper's state and
 * the inputs' AVInfo.
 */
package com.alvovan.videokit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alvovan.R;
import com.alvovan.action.ActionSequence;
import com.alvovan.action.FileProcessAction;
import com.alvovan.codec.JoinCommandGenerator;
import com.alvovan.codec.MergeUtils;
import com.alvovan.util.ActivityUtils;
import com.alvovan.util.AppLog;
import com.alvovan.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

public class VideoJoinerHelper {
	/**
	 * 0 to 5, set by detectJoinType. It stays 0 until that method runs.
	 */
	private int m_JoinMode = 0;
	
	private MediaInfo m_Audio = null;
	/**
	 * Holds the two volume levels and the music command builder, and writes its own state in
	 * saveInstance.
	 */
	private AudioMixHandler m_MusicHelper = null;
	/**
	 * -1 until setMusicInterval is called.
	 */
	private int m_MusicStartTime = -1;
	/**
	 * Also -1 until setMusicInterval is called. Both values go unchanged to createAddMusicCommand.
	 */
	private int m_MusicEndTime = -1;
	private FragmentActivity m_Activity = null;
	
	public VideoJoinerHelper(FragmentActivity activity) {
		m_Activity = activity;
		m_MusicHelper = new AudioMixHandler(activity);
	}
	
	public void setAudio(MediaInfo audioInfo) {
		m_Audio = audioInfo;
	}
	
	public void setMusicInterval(int start, int end) {
		m_MusicStartTime = start;
		m_MusicEndTime = end;
	}
	
	public int getMusicStartTime() {
		return m_MusicStartTime; 
	}
	
	public int getMusicEndTime() {
		return m_MusicEndTime; 
	}
	
	/**
	 * The first level goes to the video track and the second, in setSecondVolume, to the added
	 * audio.
	 */
	public void setFirstVolume(float value) {
		m_MusicHelper.setVideoVolumeLevel(value);
	}
	
	public void setSecondVolume(float value) {
		m_MusicHelper.setAudioVolumeLevel(value);
	}
	
	public int getJoinType() {
		return m_JoinMode;
	}
	
	/**
	 * Even modes mean no audio and odd modes mean audio is set. 0/1: codecs, resolution and video
	 * codec all match. 2/3: resolution or video codec differ, whatever the codec flag says. 4/5:
	 * resolution and video codec match but the codec check fails. For example, two clips with the
	 * same codecs at different resolutions and no audio give mode 2.
	 */
	public void detectJoinType(List<VideoInfo> videoInfoList) {
		boolean bSameCodecs = UiUtils.haveSameCodecs(videoInfoList);
		// This flag is true only when both the resolution and the video codec match across all
		// inputs.
		boolean bSameResolutionAndVideoCodecs = UiUtils.haveSameResolution(videoInfoList) 
				&& UiUtils.haveSameVideoCodec(videoInfoList);
		if(m_Audio == null && bSameCodecs && bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode, m_Audio == null "
						+"&& bSameCodecs && bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 0;
		} else if(m_Audio != null && bSameCodecs && bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode, m_Audio != null "
						+"&& bSameCodecs && bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 1;
		} else if(m_Audio == null && bSameCodecs && !bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode, m_Audio == null "
						+"&& bSameCodecs && !bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 2;
		} else if(m_Audio != null && bSameCodecs && !bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode, m_Audio != null "
						+"&& bSameCodecs && !bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 3;

		} else if(m_Audio == null && !bSameCodecs && !bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode, m_Audio == null "
						+ "&& !bSameCodecs && !bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 2;
		} else if(m_Audio != null && !bSameCodecs && !bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode, m_Audio != null "
						+ "&& !bSameCodecs &&  !bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 3;
		} else if(m_Audio == null && !bSameCodecs && bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode,  m_Audio == null "
						+"&& !bSameCodecs && bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 4;
		} else if(m_Audio != null && !bSameCodecs && bSameResolutionAndVideoCodecs) {
			if(AppConfig.DEBUG_LOGGING) {
				AppLog.debug("VideoJoinerHelper.findJoinMode, m_Audio != null "
						+"&& !bSameCodecs && bSameResolutionAndVideoCodecs");
			}
			m_JoinMode = 5;
		} else {
			AppLog.warn("VideoJoinerHelper.findJoinMode, else case: (m_Audio==null): "+ (m_Audio == null) 
					+" bSameCodecs" + bSameCodecs
					+" bSameResolutionAndVideoCodecs:  "+bSameResolutionAndVideoCodecs);
		}
		if(AppConfig.DEBUG_LOGGING) {
			AppLog.debug("VideoJoinerHelper.findJoinMode, mode: "+m_JoinMode);
		}
	}
	
	
	public void join(List<VideoInfo> videoInfoList) {
		
		AppLog.debug("VideoJoinerHelper.joinVideos");
		
		JoinCommandGenerator joinCommandGenerator = new JoinCommandGenerator(); 
		FileProcessAction command = joinCommandGenerator.generateJoinAction(videoInfoList);
		// The cancelled and suppress-output flags are set explicitly before the action runs.
		command.setCancelled(false);
		command.setSuppressOutput(false);
		command.setProgressMessage(m_Activity.getString(R.string.MERGE_PROGRESS_MSG));
		FileProcessAction musicCommand = null;
		if(m_Audio != null) {
			// Add the audio to joined video
			musicCommand = m_MusicHelper.createAddMusicCommand(m_Audio, 
					m_MusicStartTime, m_MusicEndTime);
		}
		
		for(int i = 0; i < videoInfoList.size(); i++) {
			videoInfoList.get(i).logInfo("VideoJoinerHelper.joinOriginalVideos");
		}
		
		// If there is not enough space for the inputs at the destination, the method returns
		// without running anything.
		if(UiUtils.hasEnoughSpace(m_Activity, videoInfoList, 
				command.getDestinationPath())) {
			List<AVInfo> inputVideoInfoList = new LinkedList<AVInfo>();
			for(final VideoInfo videoInfo: videoInfoList) {
				inputVideoInfoList.add(videoInfo.getAvInfo());
			}
			// state passed along with the action
			final Bundle bundle = new Bundle();
			// The bundle captures the mode, interval, audio id and mix state at launch; later
			// changes to this helper are not reflected in it.
			saveInstance(bundle);
			if(musicCommand == null) {
				ActivityUtils.runFFmpegAction(m_Activity, command, 
						140, bundle, inputVideoInfoList);
			}
			else {
				// The join runs first and the music step second. Both get volume 0.5, with pause
				// durations of 0 after the join and 50 after the music step.
				ActionSequence sequence = new ActionSequence();
				command.setVolume(0.5);
				command.setPauseDuration(0);
				sequence.addAction(command);
				musicCommand.setVolume(0.5);
				musicCommand.setPauseDuration(50);
				sequence.addAction(musicCommand);
				ActivityUtils.runFFmpegAction(m_Activity, sequence, 
						140, bundle, inputVideoInfoList);
			}
		}
	}
	
	/**
	 * Same flow as join, but the action comes from MergeUtils and transcodes the inputs to the
	 * given width, height and quality while joining. Here the bundle is saved before the AVInfo
	 * list is built; neither step depends on the other.
	 */
	public void joinWithResolution(List<VideoInfo> videoInfoList, int videoWidth, int videoHeight, int videoQuality) {

		AppLog.debug("VideoJoinerHelper.transcodeAndJoinVideos, Width: "+videoWidth+" Height: "+videoHeight);
		
		FileProcessAction command = MergeUtils.generateTranscodeAndJoinAction(videoInfoList, 
				videoWidth, videoHeight, videoQuality);
		command.setCancelled(false);
		command.setSuppressOutput(false);
		command.setProgressMessage(m_Activity.getString(R.string.MERGE_PROGRESS_MSG));
		FileProcessAction musicCommand = null;
		if(m_Audio != null) {
			// Add the audio to joined video
			musicCommand = m_MusicHelper.createAddMusicCommand(m_Audio, 
					m_MusicStartTime, m_MusicEndTime);
		}

		for(int i = 0; i < videoInfoList.size(); i++) {
			videoInfoList.get(i).logInfo("VideoJoinerHelper.transcodeAndJoinVideos");
		}
		
		if(UiUtils.hasEnoughSpace(m_Activity, videoInfoList, 
				command.getDestinationPath())) {
			final Bundle bundle = new Bundle();
			saveInstance(bundle);
			
			List<AVInfo> inputVideoInfoList = new LinkedList<AVInfo>();
			for(final VideoInfo videoInfo: videoInfoList) {
				inputVideoInfoList.add(videoInfo.getAvInfo());
			}
			
			if(musicCommand == null) {
				ActivityUtils.runFFmpegAction(m_Activity, command, 
						140, bundle, inputVideoInfoList);
			}
			else {
				// Same two-step sequence and settings as in join: the merge action first, then the
				// music command.
				ActionSequence sequence = new ActionSequence();
				command.setVolume(0.5);
				command.setPauseDuration(0);
				sequence.addAction(command);
				musicCommand.setVolume(0.5);
				musicCommand.setPauseDuration(50);
				sequence.addAction(musicCommand);
				ActivityUtils.runFFmpegAction(m_Activity, sequence, 
						140, bundle, inputVideoInfoList);
			}
		}
	}
	
	/**
	 * The audio is stored only as its m_Id, and the key is absent when no audio is set.
	 * AudioMixHandler adds its own entries to the same bundle.
	 */
	public void saveInstance(Bundle savedInstanceState) {
		AppLog.debug("VideoJoinerHelper.saveInstance");
		savedInstanceState.putInt("VideoJoinerHelper.m_JoinMode", m_JoinMode);
		savedInstanceState.putInt("VideoJoinerHelper.m_MusicStartTime", m_MusicStartTime);
		savedInstanceState.putInt("VideoJoinerHelper.m_MusicEndTime", m_MusicEndTime);
		if(m_Audio != null)
			savedInstanceState.putInt("VideoJoinerHelper.m_Audio.m_Id", m_Audio.m_Id);
		m_MusicHelper.saveState(savedInstanceState);
	}


	
}
