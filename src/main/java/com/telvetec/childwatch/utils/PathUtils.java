package com.telvetec.childwatch.utils;

import android.content.Context;

import com.telvetec.childwatch.base.BaseApplication;

import java.io.File;

/**
 * The app's folders on external storage (the camera writes into them), made when asked for.
 */
public class PathUtils {

    private static final PathUtils instance = new PathUtils();

    public static PathUtils getInstance() {
        return instance;
    }

    private static File dir(String name) {
        Context context = BaseApplication.getContext();
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** AMap's offline map folder. */
    public File getMapPath() {
        return dir("amap");
    }

    /** The photo folder, without a trailing "/". */
    public static String generatePhotoDir() {
        return dir("photo").getPath();
    }

    /** A new avatar file (not created) in the avatar folder. */
    public static File generateAvatarFilePath() {
        return new File(dir("avatar"), System.currentTimeMillis() + ".jpg");
    }
}
