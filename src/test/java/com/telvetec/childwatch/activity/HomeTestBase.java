package com.telvetec.childwatch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.client.ServerConfig;
import com.telvetec.childwatch.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

/** The entry and home screens against the platform stand-in (in-process, free ports). */
public abstract class HomeTestBase {

    protected static final long NUMBER = 13800138000L;
    protected final List<Object> events = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    protected Application app;
    protected PlatformServer platform;
    private int httpPort;

    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUpPlatform() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        ServerConfig.PORT = freePort();
        httpPort = freePort();
        platform = new PlatformServer().start(ServerConfig.PORT, httpPort);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownPlatform() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        MobileClient.close();
        if (platform != null) platform.stop();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c.setup().get();
    }

    /** Starts the activity that the app asked to start last. */
    protected Activity next() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected String nextName() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** A phone bound to a watch of the platform: the rows the login reply writes. */
    protected void register() throws Exception {
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, NUMBER, 113.9, 22.5), app, null);
        await(com.telvetec.childwatch.eventbus.LoginEvent.class);
        events.clear();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until an event of the type arrives (the network answers off it). */
    protected <T> T await(Class<T> type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            for (Object e : events) {
                if (type.isInstance(e)) {
                    events.remove(e);
                    idle();
                    return type.cast(e);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in time");
    }

    /** Makes the watch act through the platform's control endpoint; its answer. */
    protected String control(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:" + httpPort + "/control/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
