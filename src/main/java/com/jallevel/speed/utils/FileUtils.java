package com.jallevel.speed.utils;

import java.io.File;

public class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes the files directly in dir whose names end with ext; a missing dir deletes nothing.
     */
    public static void deleteFilesWithExt(String dir, String ext) {
        // listFiles returns null when dir is missing, is not a directory, or cannot be read.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are skipped, not searched.
            if (file.isFile() && file.getName().endsWith(ext)) {
                file.delete();
            }
        }
    }
}
