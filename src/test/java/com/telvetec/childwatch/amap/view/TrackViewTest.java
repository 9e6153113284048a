/*
 * Tests the home tab by logging in to the platform, opening HomeActivity and reading its status
 * texts, the TrackView map's camera, circle and markers, the tool bar buttons and the watch list
 * of the title bar. Each test first sends a registration and waits for its LoginEvent, then opens
 * the activity and waits for a second LoginEvent before reading the views. Platform control calls
 * push heartbeats, weather and balance replies, and the tests await the matching event before
 * checking the screen. The helpers text, tap and camera all read the home field, so each test sets
 * it before using them.
 */
package com.telvetec.childwatch.amap.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.activity.HomeTestBase;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.eventbus.HeartBeatEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.view.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home tab: the map of the current watch, its tool bar and the watch list in the title bar. */
@RunWith(RobolectricTestRunner.class)
public class TrackViewTest extends HomeTestBase {

    /**
     * Set by each test after its first login; the helpers below read it.
     */
    private HomeActivity home;

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so results the click posted show before the caller checks toasts or
     * views.
     */
    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /**
     * Target of the TrackView map camera, which the tests compare with earthToHuoXin of the
     * watch's position.
     */
    private LatLng camera() {
        return ((TrackView) home.findViewById(R.id.track_view)).mAap.getCameraPosition().target;
    }

    @Test
    public void theMapShowsTheWatchAHeartbeatMovesItAndTheHeadListSwitchesWatches() throws Exception {
        // Longitude comes before latitude in this call.
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, 13900139001L, 113.9, 22.5), app, null);
        await(LoginEvent.class);
        register();
        home = open(HomeActivity.class, null);
        await(LoginEvent.class);
        assertEquals("The watch is online", text(R.id.tv_watch_status));
        assertEquals("Located by: GPS", text(R.id.tv_locatetype));
        assertEquals("100%", text(R.id.tv_battery));
        assertTrue(text(R.id.tv_locatetime).startsWith("Fixed: "));
        // The camera centres on the login position after conversion.
        assertEquals(MapUtils.earthToHuoXin(new LatLng(22.5, 113.9)).latitude, camera().latitude, 1e-6);
        assertTrue(text(R.id.tv_address).startsWith("Near "));

        // A heartbeat with locationType 2 is shown as Wi-Fi, and its battery value as a
        // percentage.
        control("heartbeat?lat=22.6&lon=114.1&battery=55&locationType=2");
        await(HeartBeatEvent.class);
        assertEquals("Located by: Wi-Fi", text(R.id.tv_locatetype));
        assertEquals("55%", text(R.id.tv_battery));
        assertEquals(MapUtils.earthToHuoXin(new LatLng(22.6, 114.1)).longitude, camera().longitude, 1e-6);
        com.amap.api.maps.AMap map = ((TrackView) home.findViewById(R.id.track_view)).mAap;
        // Polls for up to 5 s, idling the looper, until the circle reaches the camera target, as
        // the circle settles there later than the camera does.
        for (long end = System.currentTimeMillis() + 5000; !camera().equals(map.getCircles().get(0).getCenter()) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        assertEquals(camera(), map.getCircles().get(0).getCenter()); // the avatar marker and its circle follow
        assertEquals(camera(), map.getMapScreenMarkers().get(0).getPosition());

        HorizontalListView heads = (HorizontalListView) home.findViewById(R.id.account_list);
        // Three entries: two watches and, at position 2, an entry that opens BindActivity.
        assertEquals(3, heads.getAdapter().getCount());
        long current = LitePalHelper.getCurWatchId();
        // Tapping the other watch logs in to it; the current watch id then changes.
        heads.performItemClick(heads.getChildAt(1), 1, 1);
        assertTrue(await(LoginEvent.class).isSucceed());
        assertTrue(current != LitePalHelper.getCurWatchId());
        heads.performItemClick(heads.getChildAt(2), 2, 2);
        assertEquals(".activity.BindActivity", nextName());

        // Unbinds the first watch; afterwards the current id equals it again and the list holds
        // two entries.
        MobileClient.send(ProtocolHelper.initBindOrUnbindWatch(new long[]{current}), app, null);
        assertTrue(await(WatchEvent.class).isUnbind());
        assertTrue(await(LoginEvent.class).isSucceed());
        assertEquals(current, LitePalHelper.getCurWatchId());
        assertEquals(2, heads.getAdapter().getCount());
    }

    @Test
    public void theToolBarLocatesFindsPowersOffQueriesTheBalanceCallsAndOpensMoreAndTheWeather() throws Exception {
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, 13900139000L, 113.9, 22.5), app, null);
        await(LoginEvent.class);
        home = open(HomeActivity.class, null);
        await(LoginEvent.class);

        // The first tap toasts the start, and the spinner shows until the heartbeat and the
        // two-minute timeout.
        home.findViewById(R.id.item_nowpos).performClick();
        assertEquals(app.getString(R.string.start_location), toast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.item_nowpos_loading).getVisibility());
        await(HeartBeatEvent.class);
        tap(R.id.item_nowpos); // the spinner lasts its two minutes; a further tap only toasts
        assertEquals(app.getString(R.string.remotecontrol_location_new_start), toast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.item_nowpos_loading).getVisibility());
        // Advances the main looper clock by two minutes, so the spinner's timeout runs without
        // waiting.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(app.getString(R.string.end_location), toast());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.item_nowpos_loading).getVisibility());

        tap(R.id.item_find_watch);
        assertEquals(app.getString(R.string.chat_already_sent), toast());
        // The reply is queued on the platform before the query is sent, so the query is answered
        // with this text.
        control("balance?text=Balance%3A%208.20"); // the operator's reply
        // The balance query asks for confirmation first; after confirm it toasts the wait text and
        // later stores the reply as the last chat.
        tap(R.id.item_query_call);
        confirm();
        idle();
        assertEquals(app.getString(R.string.querycall_wait), toast());
        await(ChatEvent.class);
        assertEquals("Balance: 8.20", LitePalHelper.getLastChat().getText());

        // The call button starts an ACTION_CALL intent to the number given at registration.
        tap(R.id.item_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900139000", call.getDataString());
        tap(R.id.item_more);
        assertEquals(".activity.home.WatchSettingActivity", nextName());
        // The weather push stores the city on the current watch; the address tap then passes it as
        // the city extra.
        control("weather?city=Chengdu");
        await(() -> "Chengdu".equals(LitePalHelper.getCurLoginWatch().getCity()));
        tap(R.id.tv_address);
        assertEquals("Chengdu", shadowOf(app).getNextStartedActivity().getStringExtra("city"));

        // Powering off needs confirmation; the next heartbeat marks the watch offline, and locate
        // and find then only toast.
        tap(R.id.item_close_watch);
        confirm();
        idle();
        assertEquals(app.getString(R.string.watchset_closewatch_hassend), toast());
        await(HeartBeatEvent.class);
        assertEquals("The watch is offline", text(R.id.tv_watch_status));
        tap(R.id.item_nowpos);
        assertEquals(app.getString(R.string.location_fail), toast());
        tap(R.id.item_find_watch);
        assertEquals(app.getString(R.string.watch_is_offline), toast());
        // With no active network, the locate tap toasts the get-network hint.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.item_nowpos);
        assertEquals(app.getString(R.string.getnet_and_try), toast());
    }
}
