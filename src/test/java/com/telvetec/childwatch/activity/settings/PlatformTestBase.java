package com.telvetec.childwatch.activity.settings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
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

import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** Screens against the platform stand-in: a phone with a bound watch, the activities it opens, the events. */
public abstract class PlatformTestBase {

    protected static final long WATCH = 13800138000L;

    protected Context context;
    protected PlatformServer platform;
    protected final List<Object> events = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** The HTTP port the platform listens on (its control endpoint). */
    protected int http;

    public void onEvent(Object event) {
        events.add(event);
    }

    /** The platform's HTTP port: a free one unless a test needs the one the app's URLs name. */
    protected int httpPort() throws Exception {
        return freePort();
    }

    @Before
    public void startPlatform() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // a fixed HTTP port may be held a while by another run on the same machine
        for (long end = System.currentTimeMillis() + 120000; platform == null; Thread.sleep(1000)) {
            try {
                ServerConfig.PORT = freePort();
                platform = new PlatformServer().start(ServerConfig.PORT, http = httpPort());
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void stopPlatform() {
        EventBus.getDefault().unregister(this);
        try {
            for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        } finally {
            MobileClient.close();
            if (platform != null) platform.stop();
        }
    }

    /** Binds a watch by number; it becomes the current one. */
    protected void register(final long number) {
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, number, 0, 0), context, null);
        await(() -> LitePalHelper.getCurWatchNumber().equals(String.valueOf(number)));
        events.clear();
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected <T> T lastEvent(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) return type.cast(events.get(i));
        }
        return null;
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void check(Activity a, int id, boolean checked) {
        ((CheckBox) a.findViewById(id)).setChecked(checked);
    }

    /** Taps the latest CommonDialog's positive button. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    protected static void setTime(Activity a, int id, int hour, int minute) {
        TimePicker picker = (TimePicker) a.findViewById(id);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /** Makes the watch act through the platform's control endpoint; its answer. */
    protected String control(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:" + http + "/control/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until an event of the type arrives; takes it from the recorded ones. */
    protected <T> T await(Class<T> type) {
        return await(events, type);
    }

    /** Runs the main looper until an event of the type is in the list, takes it out and lets the main thread see it. */
    public static <T> T await(List<Object> events, Class<T> type) {
        Object[] found = new Object[1];
        await(() -> {
            for (Object e : events) if (type.isInstance(e)) return events.remove(found[0] = e);
            return false;
        });
        idle();
        return type.cast(found[0]);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the platform answers on netty's thread). */
    public static void await(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                idle();
                if (condition.call()) return;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
