package com.alvovan.codec;

import com.alvovan.exp.FFMPEGFailException;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory that returns AudioCodec based on audio codec names - AudioCodec instances are cached.
 */
public class AudioCodecFactory {
    /** cached audio codec map */
    private static Map<String, AudioCodec> codecCache = null;

    /**
     * Never returns null. Null or unknown names get a new NullAudioCodec that is not cached, and
     * each unknown name is also reported to Crashlytics. Known codecs are created once and then
     * shared.
     */
    public static AudioCodec createByName(String name) {
        AudioCodec codec;
        if (name == null) {
            codec = new NullAudioCodec();
            AppLog.error("AudioCodecFactory.createByName - codecName is Null creating default...");
        } else {
            if (codecCache == null) {
                codecCache = new HashMap<String, AudioCodec>();
            }

            if (codecCache.containsKey(name)) {
                codec = codecCache.get(name);
            } else {
                if (name.equals("aac")) {
                    codec = new AacAudioCodec();
                    codecCache.put("aac", codec);
                } else if (name.equals("mp3")) {
                    codec = new Mp3Codec();
                    codecCache.put("mp3", codec);
                } else if (name.equals("amr")) {
                    codec = new AmrCodec();
                    codecCache.put("amr", codec);
                } else if (name.equals("mp2")) {
                    codec = new Mp2Codec();
                    codecCache.put("mp2", codec);
                } else if (name.equals("ac3")) {
                    codec = new Ac3Codec();
                    codecCache.put("ac3", codec);
                } else if (name.equals("pcm_s16le")) {
                    codec = new Pcm16Codec();
                    codecCache.put("pcm_s16le", codec);
                } else if (name.equals("pcm_u8")) {
                    codec = new Pcm8Codec();
                    codecCache.put("pcm_u8", codec);
                } else if (name.equals("flac")) {
                    codec = new FlacCodec();
                    codecCache.put("flac", codec);
                } else if (name.equals("vorbis")) {
                    codec = new VorbisCodec();
                    codecCache.put("vorbis", codec);
                } else if (name.equals("wma")) {
                    codec = new WmaCodec();
                    codecCache.put("wma", codec);
                } else {
                    codec = new NullAudioCodec();
                    AppLog.error("AudioCodecFactory.createByName - Codec not FOUND : " + name + " Creating default...");

                    CrashlyticsWrapper.logException(new FFMPEGFailException());
                }
            }
        }
        return codec;
    }
}
