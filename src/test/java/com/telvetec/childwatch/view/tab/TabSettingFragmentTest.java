/*
 * Tests the settings tab, hosted as TabsTestBase.host hosts it after register(WATCH). It checks
 * that the nickname header opens the edit screen and is refreshed on return, and that tapping the
 * number sends an SMS to the watch. It also checks which screen each grid cell opens. Two cells
 * start no screen; the test drives them through the server's control path and toasts, first while
 * the watch is online and then after its status is set to 0.
 */
package com.telvetec.childwatch.view.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.GridView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.PowerSwitchActivity;
import com.telvetec.childwatch.activity.settings.UpdateMobileNickNameActivity;
import com.telvetec.childwatch.activity.settings.WatchSetActivity;
import com.telvetec.childwatch.activity.settings.alarm.AlarmSetActivity;
import com.telvetec.childwatch.activity.settings.contact.ContactActivity;
import com.telvetec.childwatch.activity.settings.stealthclass.StealthClassActivity;
import com.telvetec.childwatch.activity.settings.syssetting.SystemSettingActivity;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The settings tab (TabSetting) hosted as HomeActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class TabSettingFragmentTest extends TabsTestBase {

    @Test
    public void headerSmsForTheNumberAndGrid() throws Exception {
        register(WATCH);
        LitePalHelper.setMobileNickName("Dad");
        TabSettingFragment tab = (TabSettingFragment) new TabSetting().getFragment();
        FragmentActivity a = host(tab);
        TextView nick = (TextView) tab.getView().findViewById(R.id.tv_thisappnickname);
        assertEquals("Dad", nick.getText().toString());
        nick.performClick();
        assertEquals(UpdateMobileNickNameActivity.class.getName(), started(a));
        LitePalHelper.setMobileNickName("Mum");
        // Request 20 with RESULT_OK makes the tab read the nickname again from storage; null data
        // is enough.
        tab.onActivityResult(20, Activity.RESULT_OK, null);
        assertEquals("Mum", nick.getText().toString());

        tab.getView().findViewById(R.id.tv_appnumber).performClick();
        // After confirming, the last SMS goes to the WATCH number with the text "mbid:" plus this
        // mobile's id.
        confirm();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(String.valueOf(WATCH), sms.getDestinationAddress());
        assertEquals("mbid:" + LitePalHelper.getMobileId(), sms.getText());

        GridView grid = (GridView) tab.getView().findViewById(R.id.grid_settings);
        // Indices 3 and 7 are null because those cells start no activity; they are checked after
        // the loop.
        Class<?>[] screens = {ContactActivity.class, WatchSetActivity.class, SetSafeZoneActivity.class, null,
                StealthClassActivity.class, AlarmSetActivity.class, PowerSwitchActivity.class, null,
                SystemSettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                grid.performItemClick(null, i, i);
                assertEquals(screens[i].getName(), started(a));
            }
        }
        // Cell 7 is answered only by the chat_already_sent toast.
        grid.performItemClick(null, 7, 7);
        awaitToast(context.getString(R.string.chat_already_sent));
        // The reply is queued before cell 3 is tapped; once it arrives it is stored as a chat,
        // which the await below waits for.
        control("balance?text=Balance%3A%208.20"); // the operator's reply
        grid.performItemClick(null, 3, 3);
        confirm();
        // After the confirm dialog, cell 3 shows querycall_wait first.
        awaitToast(context.getString(R.string.querycall_wait));
        await(() -> LitePalHelper.getLastChat() != null);

        Watch watch = LitePalHelper.getCurLoginWatch();
        // Status 0 is stored as offline, so cells 3 and 7 both stop at the watch_is_offline toast.
        watch.setStatus(0);
        watch.save();
        for (int offline : new int[]{3, 7}) {
            // Reset so the second cell must show its own toast, not match the first one's
            // identical text.
            ShadowToast.reset();
            grid.performItemClick(null, offline, offline);
            awaitToast(context.getString(R.string.watch_is_offline));
        }
    }
}
