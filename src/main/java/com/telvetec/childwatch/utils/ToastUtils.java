/*
 * Shows short or long toasts from a string or a string resource id, using the caller's context or,
 * in showShort, the application context.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.widget.Toast;

import com.telvetec.childwatch.base.BaseApplication;

public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /** A short toast on the application's context. */
    public static void showShort(String msg) {
        // Lets code without an Activity show a toast. Like Toast.makeText itself, it must be
        // called on a thread with a Looper.
        showShortToast(BaseApplication.getContext(), msg);
    }
}
