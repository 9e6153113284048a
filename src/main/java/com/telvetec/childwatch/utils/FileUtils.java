package com.telvetec.childwatch.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes the files inside dir (and their folders); dir itself stays.
     */
    public static void delAllFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delAllFile(f.getPath());
            }
            f.delete();
        }
    }
}
