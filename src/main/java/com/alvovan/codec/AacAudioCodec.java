package com.alvovan.codec;

/**
 * AAC rules for the sample rates each container accepts.
 */
public class AacAudioCodec implements AudioCodec {

    @Override
    public String getName() {
        return "aac";
    }

    /**
     * MOV accepts 11025, 16000, 22050, 32000, 44100, 48000, 64000 and 96000. MP4 and 3GP accept
     * the same set without 96000, plus 8000 only with two channels. Any other extension returns
     * false.
     */
    @Override
    public boolean supportsSampleRate(final int sr, final VideoContainer container, final int channelCount) {
        boolean supportsSR = false;
        if (container.getFileExtension().equalsIgnoreCase("mov")) {
            // .mov
            //ffmpeg -i input.wav -ar 11025 -acodec aac -b:a 64k output.m4a
            //ffmpeg -i input.wav -ar 22050 -acodec aac -b:a 96k output.m4a
            //ffmpeg -i input.wav -ar 44100 -acodec aac -b:a 128k output.m4a
            //ffmpeg -i input.wav -ar 16000 -acodec aac -b:a 32k output.m4a

            // 8000Hz is not accepted for the MOV container.
            switch (sr) {
                case 11025:
                    supportsSR = true;
                    break;
                case 22050:
                    supportsSR = true;
                    break;
                case 44100:
                    supportsSR = true;
                    break;

                case 16000:
                    supportsSR = true;
                    break;

                case 32000:
                    supportsSR = true;
                    break;
                case 48000:
                    supportsSR = true;
                    break;
                case 64000:
                    supportsSR = true;
                    break;
                case 96000:
                    supportsSR = true;
                    break;
                default:
                    supportsSR = false;
            }
        } else if (container.getFileExtension().equalsIgnoreCase("mp4") ||
            container.getFileExtension().equalsIgnoreCase("3gp")) {

            // ffmpeg -i input.wav -ar 8000 -ac 2 -acodec aac -b:a 16k output.mp4
            // ffmpeg -i input.wav -ar 11025 -acodec aac -b:a 64k output.mp4
            // ffmpeg -i input.wav -ar 16000 -acodec aac -b:a 32k output.mp4
            // ffmpeg -i input.wav -ar 22050 -acodec aac -b:a 96k output.mp4
            // ffmpeg -i input.wav -ar 44100 -acodec aac -b:a 128k output.mp4
            // ffmpeg -i input.wav -ar 32000 -acodec aac -b:a 32k output.mp4
            // ffmpeg -i input.wav -ar 48000 -acodec aac -b:a 48k output.mp4
            // ffmpeg -i input.wav -ar 64000 -acodec aac -b:a 64k output.mp4

            // 8000Hz only with two channels
            if (sr == 8000 && channelCount == 2) {
                supportsSR = true;
            } else {
                switch (sr) {
                    case 11025:
                        supportsSR = true;
                        break;
                    case 22050:
                        supportsSR = true;
                        break;
                    case 44100:
                        supportsSR = true;
                        break;

                    case 16000:
                        supportsSR = true;
                        break;

                    case 32000:
                        supportsSR = true;
                        break;
                    case 48000:
                        supportsSR = true;
                        break;
                    case 64000:
                        supportsSR = true;
                        break;
                    default:
                        supportsSR = false;
                }
            }
        }
        return supportsSR;
    }

    @Override
    public int nearestSampleRate(final int sr, final VideoContainer container) {
        // Rounds up to the next listed rate. Example: 8000 becomes 11025 even for stereo MP4, and
        // 30000 becomes 32000.
        int newSr = 44100;
        if (sr <= 11025) {
            newSr = 11025;
        } else if (sr <= 16000) {
            newSr = 16000;
        } else if (sr <= 22050) {
            newSr = 22050;
        } else if (sr <= 32000) {
            newSr = 32000;
        } else if (sr <= 44100) {
            newSr = 44100;
        } else if (sr <= 48000) {
            newSr = 48000;
        } else if (sr <= 64000) {
            newSr = 64000;
        } else if (sr > 64000) {
            // only the MOV container gets 96000
            if (container.getFileExtension().equalsIgnoreCase("mov")) {
                newSr = 96000;
            } else {
                // default to 44100
                newSr = 44100;
            }
        }
        return newSr;
    }

    @Override
    public boolean isCompatibleWith(final AudioCodec otherCodec) {
        // Compatibility is by name only, and null is never compatible.
        if (otherCodec == null) {
            return false;
        }
        return "aac".equals(otherCodec.getName());
    }

    @Override
    public boolean isUncompressed() {
        return false;
    }

    @Override
    public String getFileExtension() {
        return ".m4a";
    }

    @Override
    public int getMaxQuality() {
        return 255;
    }

    @Override
    public boolean supportsQualityFlag() {
        return true;
    }
}
