/*
 * Supplies the shared ffmpeg encoding arguments that the effects append after their filters: mpeg4
 * video at the codec's default quality with a 30 fps output rate, plus AAC audio only when the
 * input has audio streams. The codec and container objects are created only to look up quality
 * values and a sample rate. The mp4 container matches the mp4 output paths the video effects
 * build.
 */
package com.alvovan.effects;

import com.alvovan.codec.AudioCodec;
import com.alvovan.codec.AudioCodecFactory;
import com.alvovan.codec.ContainerFactory;
import com.alvovan.codec.VideoCodec;
import com.alvovan.codec.VideoCodecFactory;
import com.alvovan.codec.VideoContainer;
import com.alvovan.videokit.VideoInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class EffectEncodeArgs 
{
	/**
	 * creates an FFmpeg command line fragment to configure encoding parameters 
	 */
	public static List<String> buildEncodeArgs(					
					VideoInfo videoAVInfo,
					VideoEffect videoEffect, 
					boolean bHighQuality) 
	{
		List<String> encodeCommand = new LinkedList<String>();

        VideoContainer container = ContainerFactory.create("mp4", null);
        AudioCodec audioCodec = AudioCodecFactory.createByName("aac");
        VideoCodec videoCodec = VideoCodecFactory.createByName("mpeg4");
		
		encodeCommand.add("-vcodec");
		encodeCommand.add("mpeg4");
        encodeCommand.add("-q:v");
        encodeCommand.add(String.format(Locale.US, "%d", videoCodec.getDefaultQuality()));
        encodeCommand.add("-r");
        // -r 30 fixes the output frame rate at 30 whatever the input's rate.
        encodeCommand.add("30");

		// A video with no audio streams gets no audio arguments at all, so ffmpeg is never told to
		// encode audio that is absent.
		if ((videoAVInfo.getAvInfo().m_NumOfAudioStreams > 0)) 
		{
			encodeCommand.add("-acodec");			
			encodeCommand.add("aac");
			encodeCommand.add("-q:a");		    
			encodeCommand.add(String.format(Locale.US, "%d", audioCodec.getMaxQuality()));
			encodeCommand.add("-ar");	
			// The input's sample rate goes to nearestSampleRate together with the mp4 container,
			// and the rate it returns is forced with -ar.
			encodeCommand.add(String.format(Locale.US, "%d", audioCodec.nearestSampleRate(videoAVInfo.getAvInfo().m_AudioSampleRate, container)));
		}
		
		return encodeCommand;
	}	
}
