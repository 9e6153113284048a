/*
 * Gives the application's display metrics and converts dp to pixels with them.
 */
package com.telvetec.childwatch.utils;

import android.util.DisplayMetrics;

import com.telvetec.childwatch.base.BaseApplication;

/**
 * Screen facts of this device.
 */
public class TDevice {

    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    public static float dpToPixel(float dp) {
        // density is pixels per dp, e.g. 16 dp at density 3.0 gives 48.0; the result is not
        // rounded.
        return dp * getDisplayMetrics().density;
    }
}
