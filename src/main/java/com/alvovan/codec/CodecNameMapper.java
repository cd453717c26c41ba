/*
 * Translates codec names in both directions using two static lookup tables that the static
 * initializer fills once. codecFamilies folds the several decoder names ffmpeg may report for a
 * stream into one family name. encoderNames maps a family name to the single encoder handed to
 * ffmpeg. Both lookups return the input unchanged when no entry exists, so unknown names pass
 * straight through. For example, fromFFmpegName("wmapro") yields "wma", and toEncoderName("wma")
 * then yields "wmav2".
 */
package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CodecNameMapper {
    /**
     * Keys are names as ffmpeg reports them and values are family names; several keys may share
     * one family.
     */
    private static Map<String, String> codecFamilies = new HashMap<String, String>();
    /**
     * Keys are family names and values are the one encoder chosen for that family.
     */
    private static Map<String, String> encoderNames = new HashMap<String, String>();

    static {
        // Five WMA variants all fold to "wma", but encoding a "wma" family always goes through
        // wmav2.
        encoderNames.put("wma", "wmav2");
        codecFamilies.put("wmav1", "wma");
        codecFamilies.put("wmav2", "wma");
        codecFamilies.put("wmalossless", "wma");
        codecFamilies.put("wmapro", "wma");
        codecFamilies.put("wmavoice", "wma");

        // The encoder name libopencore_amrnb is also a family key, so mapping "amr" to its encoder
        // and back returns "amr" again.
        encoderNames.put("amr", "libopencore_amrnb");
        codecFamilies.put("amr_nb", "amr");
        codecFamilies.put("amrnb", "amr");
        codecFamilies.put("libopencore_amrnb", "amr");

        encoderNames.put("aac", "aac");
        codecFamilies.put("libfaac", "aac");
        codecFamilies.put("aac", "aac");

        // libmp3lame has no codecFamilies entry, so fromFFmpegName("libmp3lame") logs an error and
        // returns it unchanged.
        encoderNames.put("mp3", "libmp3lame");
        codecFamilies.put("mp3", "mp3");

        encoderNames.put("mp2", "mp2");
        codecFamilies.put("mp2", "mp2");

        encoderNames.put("ac3", "ac3");
        codecFamilies.put("ac3", "ac3");

        encoderNames.put("pcm_s16le", "pcm_s16le");
        codecFamilies.put("pcm_s16le", "pcm_s16le");

        encoderNames.put("pcm_u8", "pcm_u8");
        codecFamilies.put("pcm_u8", "pcm_u8");

        encoderNames.put("flac", "flac");
        codecFamilies.put("flac", "flac");

        encoderNames.put("vorbis", "libvorbis");
        codecFamilies.put("vorbis", "vorbis");

        encoderNames.put("wmv", "msmpeg4v3");
        codecFamilies.put("wmv1", "wmv");
        codecFamilies.put("wmv2", "wmv");
        codecFamilies.put("wmv3", "wmv");
        codecFamilies.put("msmpeg4v1", "wmv");
        codecFamilies.put("msmpeg4v2", "wmv");
        codecFamilies.put("msmpeg4v3", "wmv");

        encoderNames.put("h263", "h263");
        codecFamilies.put("h263", "h263");

        encoderNames.put("h264", "libx264");
        codecFamilies.put("h264", "h264");
        codecFamilies.put("libx264", "h264");

        encoderNames.put("mpeg4", "mpeg4");
        codecFamilies.put("mpeg4", "mpeg4");

        encoderNames.put("mpeg2video", "mpeg2video");
        codecFamilies.put("mpeg2video", "mpeg2video");

        encoderNames.put("mpeg1video", "mpeg1video");
        codecFamilies.put("mpeg1video", "mpeg1video");

        encoderNames.put("flv", "flv");
        codecFamilies.put("flv", "flv");
        codecFamilies.put("flv1", "flv");

        encoderNames.put("mjpeg", "mjpeg");
        codecFamilies.put("mjpeg", "mjpeg");

        encoderNames.put("theora", "theora");
        codecFamilies.put("theora", "theora");

        encoderNames.put("vp8", "vp8");
        codecFamilies.put("vp8", "vp8");

        encoderNames.put("vp9", "vp9");
        codecFamilies.put("vp9", "vp9");

        encoderNames.put("png", "png");
        codecFamilies.put("png", "png");

        encoderNames.put("bmp", "bmp");
        codecFamilies.put("bmp", "bmp");

        encoderNames.put("hevc", "hevc");
        codecFamilies.put("hevc", "hevc");
    }

    /**
     * For a given codec name, return a suitable encoder name.
     * @param codecName codec name; if several encoders fit, one of them is picked.
     * @return suitable ffmpeg encoder name, or the given name if none is known
     */
    public static String toEncoderName(String codecName) {
        // A name without an entry, such as "opus", comes back as "opus".
        if (encoderNames.containsKey(codecName)) {
            return encoderNames.get(codecName);
        } else {
            return codecName;
        }
    }

    /**
     * For a given ffmpeg codec name, return our codec name
     * @param ffmpegCodecName codec name as reported by ffmpeg
     * @return codec name to use in kit classes
     */
    public static String fromFFmpegName(String ffmpegCodecName) {
        String codecName = ffmpegCodecName;
        // An unknown name is logged as an error, but the raw ffmpeg name is still returned rather
        // than null.
        if (codecFamilies.containsKey(ffmpegCodecName)) {
            codecName = codecFamilies.get(ffmpegCodecName);
        } else {
            AppLog.error("CodecNameMapper.fromFFMPEG, ffmpegCOdecName: " + ffmpegCodecName + " not found!!");
        }
        if (AppConfig.DEBUG_LOGGING) AppLog.debug("CodecNameMapper.fromFFMPEG, ffmpegCOdecName: " + ffmpegCodecName + " Result: " + codecName);
        return codecName;
    }
}
