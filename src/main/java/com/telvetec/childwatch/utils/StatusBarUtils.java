/*
 * Picks a status bar treatment by API level: a colour from 21 on, a translucent flag on 19 and 20,
 * and nothing below.
 */
package com.telvetec.childwatch.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtils {

    /** Colours the status bar (Android 5+), or makes it translucent (Android 4.4). */
    public static void setTranslucentStatus(boolean on, Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (on) {
                // colorRes is a colour resource id, not an ARGB value; with on false the current
                // colour stays as it is.
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (on) {
                // colorRes is ignored on this path.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }
}
