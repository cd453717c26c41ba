package com.alvovan.util;

import com.alvovan.videokit.AppDirectories;

import java.io.File;
import java.util.Vector;

/**
 * Output file paths for the processed media. An output is named after its input, goes to the app
 * output directory unless another folder is given, and never replaces an existing file: a taken
 * name gets "_1", "_2", ... before the extension.
 */
public class FileNames {

    /**
     * The output path for an input, e.g. ("/a/clip.mov", null, "mp4") gives
     * "<output directory>/clip.mp4", or "<output directory>/clip_1.mp4" when that file exists.
     *
     * @param inputPath  path whose file name (without extension) names the output
     * @param directory  output folder; null for the app output directory
     * @param extension  extension without the dot; null keeps the input's extension
     */
    public static String buildOutputPath(String inputPath, String directory, String extension) {
        return uniqueName(folder(directory), FileUtils.getFileNameWithoutExtension(inputPath),
                extension != null ? extension : FileUtils.getExtension(inputPath), null);
    }

    /**
     * Output paths for several outputs of one input, numbered from 1, e.g. 2 parts of
     * "/a/clip.mp4" give "<dir>/clip_1.mp4" and "<dir>/clip_2.mp4". The paths are unique among
     * existing files and among each other.
     */
    public static Vector<String> generateOutputPaths(String inputPath, int count, String directory, String extension) {
        String folder = folder(directory);
        String baseName = FileUtils.getFileNameWithoutExtension(inputPath);
        String ext = extension != null ? extension : FileUtils.getExtension(inputPath);
        Vector<String> paths = new Vector<>();
        for (int i = 1; i <= count; i++) {
            paths.add(uniqueName(folder, baseName + "_" + i, ext, paths));
        }
        return paths;
    }

    private static String folder(String directory) {
        return directory != null ? directory : AppDirectories.getInstance().getOutputDirectory();
    }

    /**
     * folder/baseName.extension, numbered until neither a file nor one of the taken paths has it.
     */
    private static String uniqueName(String folder, String baseName, String extension, Vector<String> taken) {
        String suffix = extension.isEmpty() ? "" : "." + extension;
        String path = folder + "/" + baseName + suffix;
        for (int n = 1; new File(path).exists() || (taken != null && taken.contains(path)); n++) {
            path = folder + "/" + baseName + "_" + n + suffix;
        }
        return path;
    }
}
