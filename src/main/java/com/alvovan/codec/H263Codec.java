/*
 * Describes the h263 video codec, which, unlike the other video codecs here, accepts only five
 * fixed frame sizes; it is lossy, matched by name, and returns quality values 2, 12 and 24.
 */
package com.alvovan.codec;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

public class H263Codec implements VideoCodec {

    @Override
    public String getName() {
        return "h263";
    }

    @Override
    public boolean isCompatibleWith(VideoCodec codec) {
        if ( codec == null ) return false;
        return "h263".equals(codec.getName());
    }

    @Override
    public boolean supportsFrameSize(int width, int height) {
        // Logs the requested size only when debug logging is switched on in AppConfig.
        if ( AppConfig.DEBUG_LOGGING ) {
            AppLog.debug("VideoCodecH263.isSizeSupported, w=" + width + " h=" + height);
        }
        // Width and height must match a pair exactly and in that order: 176x144 passes, while
        // 144x176 or 176x146 fail.
        return (
                ((width == 128) && (height == 96)) || 
                ((width == 176) && (height == 144)) || 
                ((width == 352) && (height == 288)) || 
                ((width == 704) && (height == 576)) || 
                ((width == 1408) && (height == 1152)) 
                );
    }

    @Override
    public boolean isLossless() {
        return false;
    }

    @Override
    public int getDefaultQuality() {
        return 2;
    }

    @Override
    public int getMaxQuality() {
        return 12;
    }

    @Override
    public int getMinQuality() {
        return 24;
    }
}
