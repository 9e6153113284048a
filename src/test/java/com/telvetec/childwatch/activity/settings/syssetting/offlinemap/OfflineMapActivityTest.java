/*
 * A Robolectric test takes OfflineMapActivity through its city list: expanding a province,
 * downloading a city with progress, pausing a second download through a dialog, and reopening the
 * screen to see the downloads and start an update. Download progress follows the paused main
 * looper clock, so idle moves time forward by a set number of milliseconds and each state is
 * asserted at a known time. The update runs in OfflineMapService, which the test builds and starts
 * itself from the intent the activity started.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.view.tab.TabsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Offline maps through the map stand-in's OfflineMapManager. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest extends TabsTestBase {

    @Test
    public void citiesDownloadWithProgressPauseAndUpdate() {
        OfflineMapActivity a = open();
        ListView cities = (ListView) a.findViewById(R.id.lv_cities);
        // Tapping position 2 expands it in place: its two cities are inserted right after it and
        // before the next entry.
        assertEquals("[北京市, 上海市, 广东省, 浙江省]", names(cities));
        cities.performItemClick(null, 2, 2);
        assertEquals("[北京市, 上海市, 广东省, 广州市, 深圳市, 浙江省]", names(cities));

        cities.performItemClick(null, 3, 3);
        // After 300 ms the first city reports 20%, and after a further 1200 ms it is downloaded
        // with status 3.
        idle(300);
        assertEquals("Downloading 20%", state(cities, 3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_downloaded).getVisibility());
        idle(1200);
        assertEquals("Downloaded", state(cities, 3));
        assertEquals(3, ((cityBean) cities.getItemAtPosition(3)).status);

        cities.performItemClick(null, 4, 4);
        idle(300);
        // Tapping a downloading city again opens a dialog, and its right button pauses the
        // download.
        cities.performItemClick(null, 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle(1200);
        assertEquals("Paused", state(cities, 4));

        // A new activity instance lists both downloaded and paused cities, so download state
        // outlives the first screen.
        OfflineMapActivity again = open();
        ListView downloaded = (ListView) again.findViewById(R.id.lv_downloaded);
        assertEquals("[广州市, 深圳市]", names(downloaded));
        assertEquals("Paused", state(downloaded, 1));
        // Update asks for confirmation, then starts OfflineMapService instead of doing the work
        // itself.
        again.findViewById(R.id.btn_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent service = shadowOf(again).getNextStartedService();
        assertEquals(OfflineMapService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and run by hand with
        // flags 0 and start id 1.
        Robolectric.buildService(OfflineMapService.class, service).create().startCommand(0, 1);
        awaitToast("广州市 is up to date");
    }

    private static OfflineMapActivity open() {
        OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ListView cities = (ListView) a.findViewById(R.id.lv_cities);
        // The city list fills asynchronously, so the screen is returned only once it has entries.
        await(() -> cities.getCount() > 0);
        return a;
    }

    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Joins each item's cName into "[a, b]" form.
            s.append(i == 0 ? "" : ", ").append(((cityBean) list.getItemAtPosition(i)).cName);
        }
        return "[" + s + "]";
    }

    private static String state(ListView list, int position) {
        return ((cityBean) list.getItemAtPosition(position)).description;
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward by ms and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
