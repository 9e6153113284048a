/*
 * Robolectric tests cover SystemSettingActivity and FeedbackActivity. The first test checks that
 * each settings item starts its screen, publishes a newer app version to the server over HTTP so
 * the version check offers an ACTION_VIEW download of the apk, and then unbinds the current watch
 * through exit login. The second test checks that feedback refuses empty text and sends non-empty
 * text.
 */
package com.telvetec.childwatch.activity.settings.syssetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.settings.syssetting.feedback.FeedbackActivity;
import com.telvetec.childwatch.activity.settings.syssetting.offlinemap.OfflineMapActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.view.tab.TabsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest extends TabsTestBase {

    @Test
    public void itemsOpenTheirScreensANewerVersionIsOfferedAndUnbindingLeaves() throws Exception {
        // Two watches are registered; after exit login only WATCH is left, and it becomes the
        // current watch.
        register(WATCH);
        register(WATCH + 1);
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        int[] items = {R.id.layout_offline_map, R.id.layout_feedback, R.id.layout_about};
        Class<?>[] screens = {OfflineMapActivity.class, FeedbackActivity.class, AboutusActivity.class};
        for (int i = 0; i < items.length; i++) {
            a.findViewById(items[i]).performClick();
            // Each item's click must start the screen at the same index in screens.
            assertEquals(screens[i].getName(), started(a));
        }

        // POSTs version code 2, name 2.0 to the version endpoint before the check runs, so the app
        // has a newer version to offer; the endpoint must answer 200.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://server.example:8889/control/version?code=2&name=2.0").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        a.findViewById(R.id.layout_checkrefresh).performClick();
        // The check answers asynchronously, so the test waits for a showing dialog whose title
        // names version 2.0.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && "Version 2.0 is available"
                    .equals(((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        });
        confirm();
        // Confirming starts an ACTION_VIEW intent for the apk on the same server.
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://server.example:8889/app/childwatch.apk", download.getDataString());

        // Exit login asks for confirmation, then unbinds the current watch and closes the screen.
        a.findViewById(R.id.btn_exit_login).performClick();
        confirm();
        await(a::isFinishing);
        assertEquals(1, LitePalHelper.findWatchs().size());
        assertEquals(String.valueOf(WATCH), LitePalHelper.getCurWatchNumber());
    }

    @Test
    public void anEmptyTextShowsItsToastAndATextIsSent() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty text only shows a toast, and the screen stays open.
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(context.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_content)).setText("Works well");
        a.findViewById(R.id.btn_send).performClick();
        // The thanks toast arrives asynchronously, and the screen then finishes.
        awaitToast("Thank you for your feedback");
        assertTrue(a.isFinishing());
    }
}
