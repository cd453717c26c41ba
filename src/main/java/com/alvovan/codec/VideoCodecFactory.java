/*
 * Maps a codec name to a VideoCodec object, keeping one shared instance per known name in a static
 * map that is created on the first non-null lookup. Null and unrecognised names get a fresh
 * NullVideoCodec that is never cached, so callers always receive a non-null codec. Names are
 * matched case-sensitively with String.equals.
 */
package com.alvovan.codec;

import com.alvovan.exp.FFMPEGFailException;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory that returns VideoCodec based on video codec names - VideoCodec instances are cached ...
 * 
 */
public class VideoCodecFactory {
    /** cached video codec map */
    private static Map<String, VideoCodec> codecCache = null;

    public static VideoCodec createByName(String name) {
        VideoCodec codec;
        // A null name returns at once with a placeholder and leaves the cache untouched, with no
        // crash report.
        if (name == null) {
            codec = new NullVideoCodec();
            AppLog.error("VideoCodecFactory.createByName - codecName is Null creating default...");
        } else {
            if (codecCache == null) {
                codecCache = new HashMap<String, VideoCodec>();
            }

            // A hit returns the same instance every time, so callers share codec objects across
            // calls.
            if (codecCache.containsKey(name)) {
                codec = codecCache.get(name);
            } else {
                if (name.equals("h263")) {
                    codec = new H263Codec();
                    codecCache.put("h263", codec);
                } else if (name.equals("h264")) {
                    codec = new H264Codec();
                    codecCache.put("h264", codec);
                } else if (name.equals("mpeg4")) {
                    codec = new Mpeg4Codec();
                    codecCache.put("mpeg4", codec);
                } else if (name.equals("mpeg2video")) {
                    codec = new Mpeg2VideoCodec();
                    codecCache.put("mpeg2video", codec);
                } else if (name.equals("mpeg1video")) {
                    codec = new Mpeg1VideoCodec();
                    codecCache.put("mpeg1video", codec);
                } else if (name.equals("flv") || name.equals("flv1")) {
                    codec = new FlvCodec();
                    codecCache.put("flv", codec);
                } else if (name.equals("mjpeg")) {
                    codec = new MjpegCodec();
                    codecCache.put("mjpeg", codec);
                } else if (name.equals("wmv")) {
                    codec = new WmvCodec();
                    codecCache.put("wmv", codec);
                } else if (name.equals("theora")) {
                    codec = new TheoraCodec();
                    codecCache.put("theora", codec);
                } else if (name.equals("vp8")) {
                    codec = new Vp8Codec();
                    codecCache.put("vp8", codec);
                } else if (name.equals("vp9")) {
                    codec = new Vp9Codec();
                    codecCache.put("vp9", codec);
                } else if (name.equals("png")) {
                    codec = new PngCodec();
                    codecCache.put("png", codec);
                } else if (name.equals("bmp")) {
                    codec = new BmpCodec();
                    codecCache.put("bmp", codec);
                } else if (name.equals("hevc")) {
                    codec = new HevcCodec();
                    codecCache.put("hevc", codec);
                } else {
                    codec = new NullVideoCodec();
                    AppLog.error("VideoCodecFactory.createByName - Codec not FOUND : " + name + " Creating default...");

                    CrashlyticsWrapper.logException(new FFMPEGFailException());
                }
            }
        }
        // Never null: every branch assigns either a real codec or a NullVideoCodec.
        return codec;
    }
}
