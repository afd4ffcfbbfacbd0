/*
 * Stand-in for com.danikula.videocache.StorageUtils of the video cache library, which is not
 * served: deletes cache files and folders.
 */
package com.danikula.videocache;

import java.io.File;

public class StorageUtils {

    /**
     * Deletes everything inside the folder; true when all of it is gone.
     */
    public static boolean deleteFiles(File dir) {
        File[] files = dir.listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                deleted &= deleteFile(file.getAbsolutePath());
            }
        }
        return deleted;
    }

    /**
     * Deletes the file (a folder with its content); true once it is gone, also when it never
     * existed.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            deleteFiles(file);
        }
        file.delete();
        return !file.exists();
    }
}
