package com.telvetec.childwatch.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Length of an AMR-NB file ("#!AMR\n" then 20 ms frames) read from its frame headers.
 */
public class GetAmrDuration {

    /** Bytes after each frame's header byte, by frame type. */
    private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /**
     * @return whole seconds (rounded up), 0 when the file is missing or not AMR
     */
    public static int getAmrDuration(String path) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        long frames = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] magic = new byte[6];
            if (in.read(magic) != 6 || !"#!AMR\n".equals(new String(magic, "ISO-8859-1"))) {
                return 0;
            }
            int header;
            while ((header = in.read()) != -1) {
                int size = FRAME_SIZES[(header >> 3) & 0x0F];
                if (in.skip(size) < size) {
                    break;
                }
                frames++;
            }
        } catch (IOException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return (int) ((frames * 20 + 999) / 1000);
    }
}
