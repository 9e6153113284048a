/*
 * Thin wrappers over android.util.Log at info and error level.
 */
package com.telvetec.childwatch.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Used by the one-argument overloads.
     */
    private static final String TAG = "ChildWatch";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
