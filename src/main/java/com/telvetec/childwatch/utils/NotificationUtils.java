/*
 * Builds, shows and cancels one notification under a fixed ID. The tap opens the caller's intent,
 * and sound and vibration come from the user's settings.
 */
package com.telvetec.childwatch.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.SoundVibrationActivity;
import com.telvetec.childwatch.base.BaseApplication;

/** The app's one status-bar notification (new chat messages); a new one replaces the last. */
public class NotificationUtils {

    /**
     * The same ID for every call, so notify replaces the shown notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void showStandardNotification1(Context context, String ticker, String title, String text,
                                                 Intent intent) {
        // Changes the caller's intent in place. NEW_TASK is needed because the context may not be
        // an activity, and SINGLE_TOP reuses the target if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with UPDATE_CURRENT means every call shares one PendingIntent, and the
        // latest intent's extras overwrite the earlier ones.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setDefaults(SoundVibrationActivity.getNotificationDefaults(context));
        manager(context).notify(NOTIFICATION_ID, builder.build());
    }

    public static void dismissNotification() {
        // Uses the application context so it can be called from anywhere without a context.
        manager(BaseApplication.getContext()).cancel(NOTIFICATION_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
