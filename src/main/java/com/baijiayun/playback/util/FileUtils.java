package com.baijiayun.playback.util;

import java.io.File;

public class FileUtils {

    /** The bytes of every file under the folder; 0 for a folder that is not there. */
    public static long sizeOfDirectory(File dir) {
        long size = 0;
        // listFiles gives null for a plain file or a read error, so both count as 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return 0;
        for (File file : files) {
            size += file.isDirectory() ? sizeOfDirectory(file) : file.length();
        }
        return size;
    }

    /** Deletes a file or a folder with all it holds; null or missing is nothing to do. */
    public static void safeDeleteFile(File file) {
        if (file == null || !file.exists()) return;
        File[] files = file.listFiles();
        if (files != null) {
            // Children go first, because a folder that still holds files cannot be deleted.
            for (File child : files) safeDeleteFile(child);
        }
        // A failed delete is ignored.
        file.delete();
    }
}
