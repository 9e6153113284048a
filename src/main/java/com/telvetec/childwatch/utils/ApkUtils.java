/*
 * Sends the user to the app's listing in an installed market app.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ApkUtils {

    /** Opens the app's page in the market app. */
    public static void openAppInMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed when the context is not an activity, such as the application context; without it,
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
