package com.telvetec.childwatch.activity.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** Screens against the platform stand-in: a phone with a bound watch, and the activities it opens. */
public abstract class PlatformTestBase {

    protected static final long WATCH = 13800138000L;

    protected Context context;
    protected PlatformServer platform;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** What the response handler posted. */
    protected final List<Object> events = new ArrayList<>();

    public void onEvent(Object event) {
        events.add(event);
    }

    /** The last posted event of the type, or null. */
    protected <T> T lastEvent(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    /** The platform's HTTP port; a free one unless a test needs the app's fixed one. */
    protected int httpPort() throws Exception {
        return freePort();
    }

    @Before
    public void startPlatform() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ServerConfig.PORT = freePort();
        platform = new PlatformServer().start(ServerConfig.PORT, httpPort());
        EventBus.getDefault().register(this);
    }

    @After
    public void stopPlatform() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        MobileClient.close();
        platform.stop();
    }

    /** Binds a watch by number; it becomes the current one. */
    protected void register(final long number) {
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, number, 0, 0), context, null);
        await(() -> LitePalHelper.getCurWatchNumber().equals(String.valueOf(number)));
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the latest dialog's positive button (CommonDialog). */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    protected static void setTime(Activity a, int id, int hour, int minute) {
        TimePicker picker = (TimePicker) a.findViewById(id);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /** Runs the main looper until the condition holds (the platform answers on netty's thread). */
    protected static void await(Callable<Boolean> condition) {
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

    protected static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
