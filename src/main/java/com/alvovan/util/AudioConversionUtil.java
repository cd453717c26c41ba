package com.alvovan.util;

import android.support.v4.app.FragmentActivity;

import com.alvovan.R;
import com.alvovan.action.FfmpegAction;
import com.alvovan.codec.ExtractAudioCommandGenerator;
import com.alvovan.gui.dialogs.AudioFormatListDialog;
import com.alvovan.videokit.AVInfo;
import com.alvovan.videokit.AppConfig;
import com.alvovan.videokit.PathListener;
import com.alvovan.videokit.VideoInfo;

/**
 * Starts audio extraction from a video, asking for the output format when the feature is enabled
 * and using mp3 otherwise.
 */
public class AudioConversionUtil
{
    public static void startAudioConversion(final FragmentActivity activity, final VideoInfo video)
    {
        AppLog.debug("AudioConversionUtil.startAudioConversion");

        if (video == null)
        {
            UiUtils.showMessage(activity, "Error!");
        }
        else {
            // If AVInfo is not loaded yet, a read starts and this call returns; the listener calls
            // startAudioConversion again once the info arrives.
            if (AppConfig.isFeatureEnabled()) {
                if (!ensureAVInfo(activity, video, "startAudioConversion")) {
                    AppLog.warn("AudioConversionUtil.startAudioConversion, AVInfo is not available!");
                    return;
                }
            }

            // When the feature is off and AVInfo is missing, the audio stream check is skipped.
            if (video.getAvInfo() != null) {
                if (video.getAvInfo().m_NumOfAudioStreams < 1) {
                    UiUtils.showMessage(activity, activity.getString(R.string.VIDEO_NOT_CONTAIN_AUDIO));
                    return;
                }
            }

            if (AppConfig.isFeatureEnabled()) {
                // With the feature on, this line runs only after ensureAVInfo returned true, so
                // getAvInfo is non-null here.
                final AudioFormatListDialog formatDlg = AudioFormatListDialog.newInstance(video.getAvInfo().m_AudioCodecName);
                formatDlg.showDialog(activity);
            } else {
                ((PathListener)activity).onPathSelected("mp3");
            }
        }
    }

    public static void performAudioConversion(final FragmentActivity activity, final VideoInfo video, final String fileExtension)
    {
        AppLog.debug("AudioConversionUtil.performAudioConversion: " + fileExtension);
        if (video == null)
        {
            AppLog.error("AudioConversionUtil.performAudioConversion, VideoInfo is null!");
            return;
        }
        
        // setup audio action properties
        final FfmpegAction ffmpegAction = new FfmpegAction();
        ffmpegAction.setProgressMessage(activity.getText(R.string.CONVERTING_TO_AUDIO_PROGRESS_MSG).toString());
        ffmpegAction.setShowProgress(true);           // progress
        // The conversion cannot be cancelled from the progress dialog.
        ffmpegAction.setCancelable(false);          // cancel
        ffmpegAction.setExtraOptionEnabled(false);
        
        // setup convertion command
        final ExtractAudioCommandGenerator commandGenerator = new ExtractAudioCommandGenerator();
        final String[] audioConversioncommand = commandGenerator.generateExtractAudioArgs(video, fileExtension, -1, -1);
        ffmpegAction.setCommandArgv(audioConversioncommand);
        // input video
        ffmpegAction.setSourcePath(video.fullPath);
        // output audio
        ffmpegAction.setOutputPath(commandGenerator.getOutputPath());

        // run ffmpeg action
        ActivityUtils.runFFmpegActionWithInfos(activity, ffmpegAction, 190, video.getAvInfo());
    }

    /**
     * Make sure that AVInfo has been loaded for the given VideoInfo. If not
     * start the AVInfo recovery process and return false.
     *
     * @return True if AVInfo has already been recovered, False if not and the AVInfo recovery
     * process has started.
     */
    private static boolean ensureAVInfo(final FragmentActivity activity, final VideoInfo video, final String action)
    {
        boolean result = false;
        // if avinfo is not loaded (expected)
        if (video.getAvInfo() == null)
        {
            // read the video avinfo
            AVInfoCache.getInstance().readAVInfo(video, new VideoInfoListener() {
                @Override
                public void onInfoAvailable(int position, AVInfo inf) {
                    // Only the "startAudioConversion" tag starts the conversion again; other tags
                    // do nothing.
                    if (action.equals("startAudioConversion")) {
                        startAudioConversion(activity, video);
                    }
                }
            });
        }
        else
        {
            // the video AVInfo was already there
            result = true;
        }
        return result;
    }

}
