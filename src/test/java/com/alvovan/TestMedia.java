package com.alvovan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small media files for tests, made with /usr/bin/ffmpeg; their facts read with /usr/bin/ffprobe.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /**
     * seconds of ffmpeg's testsrc at 25 fps, mpeg4 in the container the name's extension gives,
     * with a 440 Hz aac track when withAudio.
     */
    public static File video(File dir, String name, int width, int height, int seconds, boolean withAudio) {
        File file = new File(dir, name);
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25"));
        if (withAudio) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-c:a", "aac"));
        }
        command.addAll(Arrays.asList("-t", String.valueOf(seconds), "-c:v", "mpeg4", "-pix_fmt", "yuv420p", file.getPath()));
        run(command);
        return file;
    }

    /**
     * seconds of a 440 Hz tone, encoded as ffmpeg does by default for the name's extension
     * (.mp3, .m4a, .wav ...).
     */
    public static File audio(File dir, String name, int seconds) {
        File file = new File(dir, name);
        run(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:sample_rate=44100", "-t", String.valueOf(seconds), file.getPath()));
        return file;
    }

    /**
     * One frame of ffmpeg's testsrc as a picture, in the format the name's extension gives.
     */
    public static File image(File dir, String name, int width, int height) {
        File file = new File(dir, name);
        run(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=" + width + "x" + height, "-frames:v", "1", file.getPath()));
        return file;
    }

    /**
     * The container's duration in ms.
     */
    public static int durationMs(File file) {
        String seconds = run(Arrays.asList("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()));
        return (int) Math.round(Double.parseDouble(seconds.trim()) * 1000);
    }

    /**
     * "WxH" of the first video stream (as coded; see displaySize).
     */
    public static String size(File file) {
        // one line each: csv would add a field for rotation side data
        return run(Arrays.asList("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "default=nw=1:nk=1", file.getPath())).trim().replace('\n', 'x');
    }

    /**
     * The kind of each stream in file order, e.g. [video, audio].
     */
    public static List<String> streamTypes(File file) {
        return Arrays.asList(run(Arrays.asList("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath())).trim().split("\\s+"));
    }

    /**
     * "WxH" of the first video stream as a player shows it: the coded size, turned by the stream's
     * display-matrix rotation side data when that is a quarter turn.
     */
    public static String displaySize(File file) {
        String rotation = run(Arrays.asList("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream_side_data=rotation", "-of", "default=nw=1:nk=1", file.getPath())).trim();
        String[] size = size(file).split("x");
        boolean quarterTurn = !rotation.isEmpty() && Math.abs(Integer.parseInt(rotation)) % 180 == 90;
        return quarterTurn ? size[1] + "x" + size[0] : size[0] + "x" + size[1];
    }

    /**
     * Mean {red, green, blue} (0-255) of the video frame at the given second, over the whole frame
     * or, when crop is given, over ffmpeg's crop area "w:h:x:y".
     */
    public static int[] meanRgb(File file, double seconds, String crop) {
        try {
            Process process = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-ss", String.valueOf(seconds),
                    "-i", file.getPath(), "-vframes", "1", "-vf", (crop == null ? "" : "crop=" + crop + ",") + "scale=1:1",
                    "-f", "rawvideo",
                    "-pix_fmt", "rgb24", "-").start();
            byte[] pixel = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0 || pixel.length != 3) {
                throw new IllegalStateException("no frame at " + seconds + " s in " + file);
            }
            return new int[] {pixel[0] & 0xff, pixel[1] & 0xff, pixel[2] & 0xff};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The 8-bit gray pixels of the video's frames, fps frames a second, over ffmpeg's crop area
     * "w:h:x:y" (w*h bytes a frame).
     */
    public static byte[][] grayFrames(File file, int fps, String crop) {
        String[] size = crop.split(":");
        int frameSize = Integer.parseInt(size[0]) * Integer.parseInt(size[1]);
        try {
            Process process = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-i", file.getPath(),
                    "-vf", "fps=" + fps + ",crop=" + crop, "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
            byte[] pixels = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0 || pixels.length % frameSize != 0) {
                throw new IllegalStateException("no frames in " + file);
            }
            byte[][] frames = new byte[pixels.length / frameSize][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = Arrays.copyOfRange(pixels, i * frameSize, (i + 1) * frameSize);
            }
            return frames;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Mean volume in dB of the audio between two seconds, as ffmpeg's volumedetect measures it.
     */
    public static double meanVolumeDb(File file, double from, double to) {
        String output = run(Arrays.asList("/usr/bin/ffmpeg", "-ss", String.valueOf(from), "-to", String.valueOf(to),
                "-i", file.getPath(),
                "-af", "volumedetect", "-f", "null", "-"));
        Matcher matcher = Pattern.compile("mean_volume: (\\S+) dB").matcher(output);
        if (!matcher.find()) {
            throw new IllegalStateException("no audio in " + file);
        }
        return Double.parseDouble(matcher.group(1));
    }

    private static String run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = read(process.getInputStream());
            if (process.waitFor() != 0) {
                throw new IllegalStateException(command + " failed: " + output);
            }
            return output;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream stream) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
