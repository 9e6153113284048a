/*
 * Exercises HomeActivity once a watch is registered: the five-tab pager, the unread-chat badge and
 * its notification, SOS routing, a closed platform and a changed SIM serial. The platform is
 * driven through control requests, and its replies are awaited as events. drag sends synthetic
 * touches to the pager and then pumps scrolling until it settles.
 */
package com.telvetec.childwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.UnCrashExceptionEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.view.tab.TabOneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The home shell: tabs, unread chats, SOS, a closed platform, a new SIM card. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTestBase {

    private HomeActivity home;

    private void openHome() throws Exception {
        register();
        home = open(HomeActivity.class, null);
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends a down, ten evenly spaced moves and an up over 120 ms at y 100. Then 50 rounds of a 20
     * ms sleep, computeScroll and idle give the pager about a second to finish its settle
     * animation.
     */
    private void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 100, 0));
        for (int i = 0; i < 50; i++) {
            SystemClock.sleep(20);
            view.computeScroll();
            idle();
        }
    }

    @Test
    public void fiveTabsChangeByTapOrSwipeBackKeepsTheTaskAndTheGuideShowsOnce() throws Exception {
        openHome();
        assertEquals(5, home.mTabGroup.getChildCount());
        assertEquals(5, home.mViewpager.getAdapter().getCount());
        ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
        // The guide overlay is the last child added to the content view, and two taps remove it.
        View guide = content.getChildAt(content.getChildCount() - 1);
        assertTrue(guide instanceof ImageView);
        guide.performClick();
        guide.performClick();
        assertNull(guide.getParent());

        home.mTabGroup.getChildAt(4).performClick();
        idle();
        assertEquals(4, home.getCurrentItem());
        assertTrue(home.mTabGroup.getChildAt(4).isSelected());
        // A left drag from the last page can't go further, so the page stays 4. A right drag goes
        // back one page to 3, and the tab selection follows.
        drag(home.mViewpager, 250, 20);
        assertEquals(4, home.getCurrentItem());
        drag(home.mViewpager, 20, 300);
        assertEquals(3, home.getCurrentItem());
        assertTrue(home.mTabGroup.getChildAt(3).isSelected());
        assertFalse(home.mTabGroup.getChildAt(4).isSelected());
        home.mTabGroup.getChildAt(0).performClick();
        idle();
        assertEquals(0, home.getCurrentItem());

        // Back must not finish home. A second HomeActivity then has the same number of content
        // children, which shows the guide is not added again.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        HomeActivity again = open(HomeActivity.class, null);
        assertEquals(content.getChildCount(), ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aChatOffTheChatTabCountsAndNotifiesTheChatTabClearsAndAnSosTapGoesHome() throws Exception {
        openHome();
        home.mTabMsg.performClick();
        // After a visit to the chat tab and a return, the chat tab is not current, so incoming
        // chats count as unread.
        home.mTabHome.performClick();
        idle();
        control("chat?text=Hello");
        await(ChatEvent.class);
        // The sos command also arrives as a chat. It raises the badge to 2 while still keeping a
        // single notification.
        control("sos");
        await(ChatEvent.class);
        TextView count = (TextView) home.mTabMsg.findViewById(R.id.tv_tab_red_hot);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        assertEquals(1, shadowOf(notifications()).size());
        // The notification text begins with the unread count in brackets; removing "[2] " must
        // leave the chat_sos_alert string.
        assertEquals(app.getString(R.string.chat_sos_alert), shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString().replace("[2] ", ""));

        // Opening the chat tab clears both the badge and the notification.
        home.mTabMsg.performClick();
        idle();
        assertEquals(1, home.getCurrentItem());
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(0, shadowOf(notifications()).size());

        ListView chats = (ListView) home.findViewById(R.id.lv_msgs);
        // Builds every row and taps each SOS item that has a click listener; that tap must switch
        // to tab 0 and select it.
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            View sos = chats.getAdapter().getView(i, null, chats).findViewById(R.id.ll_msg_sos);
            if (sos != null && sos.hasOnClickListeners()) sos.performClick();
        }
        idle();
        assertEquals(0, home.getCurrentItem());
        assertTrue(home.mTabHome.isSelected());
    }

    @Test
    public void aClosedPlatformToastsAndClosesAndANewSimClearsTheDataAndOffersToExit() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The serial is set before login so it is the one saved. The later change to a different
        // serial is what the SIM broadcast reacts to.
        shadowOf(tm).setSimSerialNumber("8986001");
        openHome(); // the login keeps the serial of the SIM in use
        // After the platform stops, the loop waits up to five seconds for the client to see that
        // the connection is gone.
        platform.stop();
        platform = null;
        for (long end = System.currentTimeMillis() + 5000; MobileClient.isConnected() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        // A request with no platform raises an UnCrashExceptionEvent and toasts server_refuse, and
        // home must finish within five seconds.
        home.findViewById(R.id.item_find_watch).performClick();
        await(UnCrashExceptionEvent.class);
        assertEquals(app.getString(R.string.server_refuse), toast());
        for (long end = System.currentTimeMillis() + 5000; !home.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertTrue(home.isFinishing());
        // The task list is set to show HomeActivity on top before the SIM change is broadcast.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf(tm).setSimSerialNumber("8986002");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();
        // A new SIM serial must wipe the stored watches and the mobile id and show a dialog.
        assertTrue(LitePalHelper.findWatchs().isEmpty());
        assertEquals(0, LitePalHelper.getMobileId());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

    }
}
