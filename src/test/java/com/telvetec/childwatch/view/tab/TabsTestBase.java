package com.telvetec.childwatch.view.tab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.client.ServerConfig;
import com.telvetec.childwatch.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** The tabs' screens against the platform stand-in (HTTP on the app's fixed port 8889). */
public abstract class TabsTestBase {

    protected static final long WATCH = 13800138000L;
    protected Context context;
    protected PlatformServer platform;

    @Before
    public void startPlatform() throws Exception {
        context = RuntimeEnvironment.getApplication();
        try (ServerSocket s = new ServerSocket(0)) {
            ServerConfig.PORT = s.getLocalPort();
        }
        platform = new PlatformServer().start(ServerConfig.PORT, PlatformServer.HTTP_PORT);
    }

    @After
    public void stopPlatform() {
        MobileClient.close();
        platform.stop();
    }

    protected void register(final long number) {
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, number, 0, 0), context, null);
        await(() -> LitePalHelper.getCurWatchNumber().equals(String.valueOf(number)));
    }

    /** Hosts a tab fragment in a plain FragmentActivity, as HomeActivity's pager does. */
    protected static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The class name of the next activity the activity started. */
    protected static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the latest CommonDialog's positive button. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    protected static void awaitToast(final String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds (the platform answers on other threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue("condition not met in time", false);
    }
}
