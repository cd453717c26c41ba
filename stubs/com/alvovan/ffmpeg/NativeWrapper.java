// Stand-in for the app's native ffmpeg library (loaded by loader.ModuleLoader): a command line runs
// Debian's /usr/bin/ffmpeg, media facts are read with /usr/bin/ffprobe.
package com.alvovan.ffmpeg;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AVInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NativeWrapper {

    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String FFPROBE = "/usr/bin/ffprobe";
    /**
     * Number of ffmpeg's last error lines kept for getLastError.
     */
    private static final int ERROR_LINES = 8;

    /**
     * Told the output time reached so far; returning false stops ffmpeg.
     */
    public interface ProgressCallback {
        boolean onProgress(long outTimeMs);
    }

    private static NativeWrapper instance = null;

    private String lastError = null;

    public static synchronized NativeWrapper getInstance() {
        if (instance == null) {
            instance = new NativeWrapper();
        }
        return instance;
    }

    /**
     * Runs one command line, whose first element is "ffmpeg", and returns ffmpeg's exit code when
     * it has ended (0 is success). The progress report comes from ffmpeg's own -progress output.
     */
    public int run(String[] argv, ProgressCallback callback) {
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.add("-nostdin");
        command.add("-progress");
        command.add("pipe:1");
        command.add("-nostats");
        for (int i = 1; i < argv.length; i++) {
            // the app's "rotate" tag is the clockwise turn; ffmpeg 5.1 writes it as counter-clockwise
            if (argv[i].startsWith("rotate=") && argv[i - 1].startsWith("-metadata")) {
                command.add("rotate=" + (360 - Integer.parseInt(argv[i].substring(7))) % 360);
            } else {
                command.add(argv[i]);
            }
        }
        lastError = null;
        try {
            final Process process = new ProcessBuilder(command).start();
            final LinkedList<String> errorLines = new LinkedList<>();
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            synchronized (errorLines) {
                                errorLines.add(line);
                                if (errorLines.size() > ERROR_LINES) {
                                    errorLines.removeFirst();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // the stream closes when ffmpeg ends
                    }
                }
            }, "ffmpeg-stderr");
            errorReader.setDaemon(true);
            errorReader.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        long outTimeMs = Long.parseLong(line.substring("out_time_us=".length()).trim()) / 1000;
                        if (!callback.onProgress(outTimeMs)) {
                            process.destroy();
                            break;
                        }
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                }
            }
            int exitCode = process.waitFor();
            errorReader.join(1000);
            synchronized (errorLines) {
                StringBuilder error = new StringBuilder();
                for (String errorLine : errorLines) {
                    error.append(errorLine).append('\n');
                }
                lastError = error.toString().trim();
            }
            AppLog.debug("NativeWrapper.run, exit code: " + exitCode);
            return exitCode;
        } catch (Exception e) {
            lastError = e.toString();
            AppLog.error("NativeWrapper.run, " + e);
            return -1;
        }
    }

    /**
     * The last lines ffmpeg wrote on its error output during the last run.
     */
    public String getLastError() {
        return lastError;
    }

    /**
     * Reads the media facts of a file; null when the file cannot be read.
     */
    public AVInfo getAvInfo(String path) {
        try {
            Process process = new ProcessBuilder(FFPROBE, "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", path).redirectErrorStream(false).start();
            String json = readAll(process.getInputStream());
            readAll(process.getErrorStream());
            if (process.waitFor() != 0) {
                AppLog.error("NativeWrapper.getAvInfo, cannot read: " + path);
                return null;
            }
            return toAvInfo(path, new JSONObject(json));
        } catch (Exception e) {
            AppLog.error("NativeWrapper.getAvInfo, " + e);
            return null;
        }
    }

    private static AVInfo toAvInfo(String path, JSONObject probe) {
        AVInfo info = new AVInfo();
        info.m_FullPath = path;
        JSONObject format = probe.optJSONObject("format");
        if (format != null) {
            info.m_ContainerName = format.optString("format_name", null);
            info.m_Duration = (int) Math.round(format.optDouble("duration", 0) * 1000);
        }
        JSONArray streams = probe.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            String type = stream.optString("codec_type");
            if ("video".equals(type)) {
                info.m_NumOfVideoStreams++;
                if (info.m_NumOfVideoStreams == 1) {
                    info.m_VideoCodecName = stream.optString("codec_name", null);
                    info.m_Width = stream.optInt("width");
                    info.m_Height = stream.optInt("height");
                    info.m_PixelFormat = stream.optString("pix_fmt", null);
                    info.m_VideoBitRate = stream.optInt("bit_rate") / 1000;
                    info.m_FrameRate = rational(stream.optString("avg_frame_rate"));
                    if (info.m_FrameRate == 0) {
                        info.m_FrameRate = rational(stream.optString("r_frame_rate"));
                    }
                    String dar = stream.optString("display_aspect_ratio", "");
                    if (dar.contains(":")) {
                        info.m_DARNum = Integer.parseInt(dar.substring(0, dar.indexOf(':')));
                        info.m_DARDen = Integer.parseInt(dar.substring(dar.indexOf(':') + 1));
                    }
                    // ffprobe gives the display matrix turn (counter-clockwise); the app keeps
                    // the clockwise turn of the old "rotate" tag
                    JSONArray sideData = stream.optJSONArray("side_data_list");
                    for (int j = 0; sideData != null && j < sideData.length(); j++) {
                        JSONObject item = sideData.optJSONObject(j);
                        if ("Display Matrix".equals(item.optString("side_data_type"))) {
                            int rotation = (int) Math.round(item.optDouble("rotation", 0));
                            info.m_RotationAngle = ((-rotation) % 360 + 360) % 360;
                        }
                    }
                }
            } else if ("audio".equals(type)) {
                info.m_NumOfAudioStreams++;
                if (info.m_NumOfAudioStreams == 1) {
                    info.m_AudioCodecName = stream.optString("codec_name", null);
                    info.m_AudioSampleRate = stream.optInt("sample_rate");
                    info.m_AudioChannels = stream.optInt("channels");
                    info.m_AudioChannelLayout = stream.optString("channel_layout", null);
                    info.m_AudioBitRate = stream.optInt("bit_rate") / 1000;
                }
            }
            if (info.m_Duration == 0) {
                info.m_Duration = (int) Math.round(stream.optDouble("duration", 0) * 1000);
            }
        }
        return info;
    }

    /**
     * "30000/1001" gives 29.97; "0/0" gives 0.
     */
    private static double rational(String value) {
        int slash = value.indexOf('/');
        if (slash < 0) {
            return 0;
        }
        double den = Double.parseDouble(value.substring(slash + 1));
        return den == 0 ? 0 : Double.parseDouble(value.substring(0, slash)) / den;
    }

    private static String readAll(InputStream stream) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
