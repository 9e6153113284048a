package com.telvetec.childwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundVibrationActivityTest {

    @Test
    public void switchesAreStoredAndAppliedToTheNextChatNotification() {
        Context context = RuntimeEnvironment.getApplication();
        SoundVibrationActivity a = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        a.findViewById(R.id.cb_sound).performClick();
        a = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        assertFalse(((CheckBox) a.findViewById(R.id.cb_sound)).isChecked());

        NotificationUtils.showStandardNotification1(context, "ticker", "title", "text",
                new Intent(context, SoundVibrationActivity.class));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }
}
