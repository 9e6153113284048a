package com.telvetec.childwatch.view.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telvetec.childwatch.activity.settings.PlatformTestBase;
import com.telvetec.childwatch.platform.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The tabs' screens against the platform stand-in, its HTTP on the app's fixed port. */
public abstract class TabsTestBase extends PlatformTestBase {

    @Override
    protected int httpPort() {
        return PlatformServer.HTTP_PORT;
    }

    /** Hosts a tab fragment in a plain FragmentActivity, as HomeActivity's pager does. */
    protected static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    protected static String started(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    protected static void awaitToast(final String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
