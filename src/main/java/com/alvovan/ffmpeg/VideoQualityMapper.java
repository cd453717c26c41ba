package com.alvovan.ffmpeg;

/**
 * Maps a video quality value (the ffmpeg -q:v quantizer: 2 high, 12 medium, 24 low) to its
 * position in the quality list R.array.TranscodeVideoOutputQualityList (best first), and back.
 */
public class VideoQualityMapper {

    /**
     * 2 gives 0, 12 gives 1, any other value gives 2.
     */
    public static int toIndex(int quality) {
        switch (quality) {
            case 2:
                return 0;
            case 12:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * 0 gives 2, 1 gives 12, any other index gives 24.
     */
    public static int toQuality(int index) {
        switch (index) {
            case 0:
                return 2;
            case 1:
                return 12;
            default:
                return 24;
        }
    }
}
