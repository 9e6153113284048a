/*
 * Drives the day-track screen, the home/school replay, the safe-zone editor and the walking-route
 * screen under Robolectric, and checks what each draws on the map and which toasts it shows. The
 * fields platform and loggedIn are shared state: only the first test starts a PlatformServer and
 * waits for onEvent to set loggedIn, and tearDown stops any platform still running and destroys
 * the speech and navigation objects got through getInstance. The other tests store Watch, Point
 * and Fence rows directly, so their screens load from the database. pickDay selects a date through
 * the calendar's child views, and startTrack waits until the initial load of today has failed and
 * shown its toast. Expected positions near LAT/LON are built in earth coordinates and compared
 * after MapUtils.earthToHuoXin.
 */
package com.telvetec.childwatch.amap;

import static com.telvetec.childwatch.activity.settings.PlatformTestBase.await;
import static com.telvetec.childwatch.activity.settings.PlatformTestBase.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.daohang.SimpleNaviRouteActivity;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Track;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.client.ServerConfig;
import com.telvetec.childwatch.platform.PlatformServer;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.TTSController;
import com.telvetec.childwatch.view.calendar.CalendarTitleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Day track, school/home replay, safe zones and the route to the watch, on the map stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {
    /**
     * Watch id for the tests that store a Watch row themselves; the first test uses the id that
     * its login assigns instead.
     */
    private static final long WATCH_ID = 1001;
    /**
     * Home position of every scenario: the watch, the fences and the track points are offsets from
     * it, and storePoints and huoXin move dLat north and dLat/2 east.
     */
    private static final double LAT = 22.540, LON = 113.950;
    /**
     * Started only by the first test; tearDown stops it only when non-null, which is why that test
     * sets it to null after stopping it part-way through.
     */
    private PlatformServer platform;
    /**
     * Set by onEvent; the first test polls it with await because the login answer arrives
     * asynchronously.
     */
    private boolean loggedIn;

    /**
     * EventBus subscriber by the onEvent naming of de.greenrobot EventBus; it is called only while
     * this test object is registered.
     */
    public void onEvent(LoginEvent event) {
        loggedIn = true;
    }

    @After
    public void tearDown() {
        // Closes the client before stopping the platform, so no connection from this test stays
        // open into the next one.
        MobileClient.close();
        if (platform != null) platform.stop();
        // Destroys the instances returned by getInstance for the application, so the next test
        // gets no speech or navigation state from this one.
        TTSController.getInstance(RuntimeEnvironment.getApplication()).destroy();
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    @Test
    public void dayTrackFromThePlatformThenAStoredDayThenAFailedRequest() throws Exception {
        // Takes a free port and stores it in ServerConfig.PORT, so the client connects to the
        // platform started on the next line.
        ServerConfig.PORT = freePort();
        platform = new PlatformServer().start(ServerConfig.PORT, PlatformServer.HTTP_PORT);
        EventBus.getDefault().register(this);
        // Longitude comes before latitude in this call; the answer is handled asynchronously and
        // ends in a LoginEvent.
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, null, 13800138000L, LON, LAT), RuntimeEnvironment.getApplication(), null);
        await(() -> loggedIn);
        // Unregisters straight after login so later LoginEvents do not reach this object.
        EventBus.getDefault().unregister(this);
        long watchId = LitePalHelper.getCurWatchId();
        // Three heartbeats, each 0.002 further north and 0.001 further east, give the platform
        // three track points for today; i=3 reports LAT+0.006, LON+0.003.
        for (int i = 1; i <= 3; i++) {
            control("heartbeat?lat=" + (LAT + i * 0.002) + "&lon=" + (LON + i * 0.001));
        }
        // Two fences with radius 200: home at the watch and school 0.01 north, 0.005 east. They
        // are stored before the screen opens, so it draws them on its first load.
        LitePalHelper.saveFences(watchId, Arrays.asList(fence("家", LAT, LON), fence("学校", LAT + 0.01, LON + 0.005)));

        // setup() runs create, start and resume; the screen then asks the platform for today's
        // track.
        TimeHelperActivity activity = Robolectric.buildActivity(TimeHelperActivity.class).setup().get();
        AMap map = activity.mAap;
        // The track request is answered asynchronously, so the polyline is waited for and not
        // expected right after setup.
        await(() -> !map.getPolylines().isEmpty());
        // The platform's answer is also stored: three Point rows for today.
        assertEquals(3, LitePalHelper.findTrack(DateUtils.getToday(), watchId).size());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(3, line.size());
        Point first = LitePalHelper.findTrack(DateUtils.getToday(), watchId).get(0);
        // The first drawn point is the first stored point passed through earthToHuoXin.
        assertEquals(MapUtils.earthToHuoXin(new LatLng(first.getLat(), first.getLon())), line.get(0));
        List<LatLng> markers = positions(map);
        assertTrue(markers.contains(line.get(0)) && markers.contains(line.get(2)));
        // Markers are added as the three points first and then the two fences, so index 3 is home
        // and index 4 is school.
        assertEquals(5, markers.size()); // three points, two fences
        assertEquals(2, map.getCircles().size());

        // a tap on a point marker does nothing; on a fence marker it shows its name and centres the map there
        ShadowToast.reset();
        // Clears the title so the click below takes the same path as a point marker added without
        // a title.
        map.getMapScreenMarkers().get(0).setTitle(null); // the SDK's title of a marker added without one
        // Index 0 is a track point; a tap on it must not toast.
        map.performMarkerClick(map.getMapScreenMarkers().get(0));
        assertNull(ShadowToast.getLatestToast());
        Marker school = map.getMapScreenMarkers().get(4);
        map.performMarkerClick(school);
        assertEquals("学校", ShadowToast.getTextOfLatestToast());
        assertEquals(school.getPosition(), map.getCameraPosition().target);
        // A tap on a fence also sets the zoom to 15.
        assertEquals(15, map.getCameraPosition().zoom, 0);

        // a stored past day is drawn from the database, with the platform gone
        platform.stop();
        platform = null;
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -3);
        // getToDate gives the day as a string of digits, parsed into the same long day key that
        // Point.setDate takes.
        long pastDay = Long.parseLong(DateUtils.getToDate(past.getTime()));
        // Five points for that day, from home northwards; no platform call is needed to draw them.
        storePoints(watchId, pastDay, 0, 0.001, 0.002, 0.003, 0.004);
        pickDay(activity, past);
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        // The title ends with MM-dd of the picked day; MONTH is zero-based in Calendar, hence the
        // +1.
        assertEquals(String.format("%02d-%02d", past.get(Calendar.MONTH) + 1, past.get(Calendar.DATE)),
                activity.mCalendarTitle.getTitle().substring(activity.mCalendarTitle.getTitle().length() - 5));
        // pickDay reset the toasts, so null here means a stored day is drawn without any toast.
        assertNull(ShadowToast.getLatestToast());

        // today again: the request fails, its toast shows and nothing of today is kept
        pickDay(activity, Calendar.getInstance());
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.timehelper_history_track_failture), ShadowToast.getTextOfLatestToast());
        // Today had three stored rows before; after the failed request none are left.
        assertEquals(0, LitePalHelper.findTrack(DateUtils.getToday(), watchId).size());
    }

    @Test
    public void replayDrawsTheWayToSchoolAndMovesTheMarker() throws Exception {
        // No platform runs in this test: the watch and its points exist only as rows.
        storeWatch();
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -3);
        long day = Long.parseLong(DateUtils.getToDate(past.getTime()));
        // at home, leaving, two points on the way, at school, then out again
        storePoints(WATCH_ID, day, 0, 0.0005, 0.003, 0.006, 0.0101, 0.0131);

        // startTrack waits for today's failed load; no fences are stored yet, so the go-school tap
        // toasts the no-fence tip.
        TimeHelperActivity noFences = startTrack();
        pickDay(noFences, past);
        noFences.findViewById(R.id.item_go_school).performClick();
        assertEquals(noFences.getString(R.string.timehelper_track_tip_no_fence), ShadowToast.getTextOfLatestToast());

        LitePalHelper.saveFences(WATCH_ID, Arrays.asList(fence("家", LAT, LON), fence("学校", LAT + 0.01, LON + 0.005)));
        // A new screen is started after saving the fences, so this one loads them.
        TimeHelperActivity activity = startTrack();
        activity.findViewById(R.id.item_go_home).performClick(); // today: no points
        assertEquals(activity.getString(R.string.timehelper_track_tip_no_track), ShadowToast.getTextOfLatestToast());
        pickDay(activity, past);
        activity.findViewById(R.id.item_go_home).performClick(); // the day never goes from school to home
        assertEquals(activity.getString(R.string.toast_no_go_home_track), ShadowToast.getTextOfLatestToast());

        // This day goes from home to school, so this tap draws the way and starts the replay at
        // once.
        activity.findViewById(R.id.item_go_school).performClick();
        AMap map = activity.mAap;
        List<LatLng> way = map.getPolylines().get(0).getPoints();
        // home centre, the points from leaving home to entering school, school centre
        assertEquals(Arrays.asList(huoXin(0), huoXin(0.003), huoXin(0.006), huoXin(0.0101), huoXin(0.01)), way);
        assertTrue(activity.isPlayingTrack);
        // The moving marker is the last one added to the map.
        Marker moving = map.getMapScreenMarkers().get(map.getMapScreenMarkers().size() - 1);
        // Replay runs over time; both flags off means it ended, with the marker within 0.001
        // degrees of the school centre.
        await(() -> !activity.isMoving && !activity.isPlayingTrack);
        assertEquals(way.get(4).latitude, moving.getPosition().latitude, 0.001);
        assertEquals(way.get(4).longitude, moving.getPosition().longitude, 0.001);

        // abroad the points are drawn as they are: a stretch due east plays to its end too
        Track east = new Track();
        // Two points at the same latitude, 0.01 degrees apart to the east.
        east.setPoint(Arrays.asList(at(48.85, 2.35), at(48.85, 2.36)));
        // setHisTrack swaps in this track and playHistoryTrack replays it without any day or fence
        // selection.
        activity.setHisTrack(east);
        activity.playHistoryTrack();
        await(() -> !activity.isPlayingTrack);
        moving = map.getMapScreenMarkers().get(map.getMapScreenMarkers().size() - 1);
        // Outside the converted area the positions are compared exactly, unconverted, and the
        // marker reaches the last point.
        assertEquals(new LatLng(48.85, 2.36), moving.getPosition());
    }

    @Test
    public void safeZonesAreSetStoredAndShownOnTheDayTrack() throws Exception {
        // The stored watch gives the editor its position, so a tap at the map's centre lands on
        // the watch.
        storeWatch();
        SetSafeZoneActivity set = start(SetSafeZoneActivity.class);
        // The fragment's view receives the touches and its map holds the circles; both are fetched
        // from the same fragment.
        View mapView = ((SupportMapFragment) set.getSupportFragmentManager().findFragmentById(R.id.safe_map)).getView();
        AMap setMap = ((SupportMapFragment) set.getSupportFragmentManager().findFragmentById(R.id.safe_map)).getMap();
        // Saving before any tap only toasts the tap-the-map hint and keeps the screen open.
        set.findViewById(R.id.btn_save).performClick();
        assertEquals(set.getString(R.string.safe_zone_tap_map), ShadowToast.getTextOfLatestToast());

        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f); // home at the watch
        ((SeekBar) set.findViewById(R.id.sb_radius)).setProgress(200);
        // Selects the school zone, so the next tap places the school and not a new home.
        set.findViewById(R.id.rb_school).performClick();
        // A quarter of the height from the top is above the centre; the school's latitude is later
        // checked to be greater than the watch's.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 4f); // school to the north
        assertEquals(2, setMap.getCircles().size());
        set.findViewById(R.id.btn_save).performClick();
        // Saving with both zones set finishes the activity.
        assertTrue(set.isFinishing());

        List<Fence> fences = LitePalHelper.findFences();
        assertEquals(2, fences.size());
        // The order in which findFences returns the two fences is not fixed by this test, so they
        // are told apart by name.
        Fence home = fences.get(0).getName().equals("家") ? fences.get(0) : fences.get(1);
        Fence school = home == fences.get(0) ? fences.get(1) : fences.get(0);
        assertEquals("学校", school.getName());
        assertEquals(LAT, home.getLat(), 1e-4);
        assertEquals(LON, home.getLon(), 1e-4);
        assertEquals(300, home.getRadius(), 0);
        assertTrue(school.getLat() > LAT + 0.001);

        // Circles on the day-track screen come in home, school order, each centre converted with
        // earthToHuoXin.
        TimeHelperActivity track = startTrack();
        List<LatLng> centres = new ArrayList<>();
        for (Circle c : track.mAap.getCircles()) centres.add(c.getCenter());
        assertEquals(Arrays.asList(MapUtils.earthToHuoXin(new LatLng(home.getLat(), home.getLon())),
                MapUtils.earthToHuoXin(new LatLng(school.getLat(), school.getLon()))), centres);
    }

    @Test
    public void routeToTheWatchIsComputedAndSpoken() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        // With the network provider off and no stored watch, the screen has no position and only
        // toasts.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SimpleNaviRouteActivity noFix = start(SimpleNaviRouteActivity.class);
        assertEquals(noFix.getString(R.string.navi_no_position), ShadowToast.getTextOfLatestToast());

        storeWatch();
        // Here is 0.005 degrees south of the watch; at about 111.2 km per degree of latitude that
        // is the 556 m in the route text.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT - 0.005);
        here.setLongitude(LON);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // GPS is on with a fresh last fix, so this start computes the route at once.
        SimpleNaviRouteActivity activity = start(SimpleNaviRouteActivity.class);
        AMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navi_map)).getMap();
        // The route is drawn as two points, from here straight to the watch.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals("556 m, about 7 min on foot", ((TextView) activity.findViewById(R.id.tv_route_info)).getText().toString());

        // The last TextToSpeech instance created is the one the route screen uses.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken until the engine reports that initialisation succeeded.
        assertNull(tts.getLastSpokenText()); // the engine is not ready yet
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // After a successful onInit the same distance and minutes are spoken as a Chinese
        // sentence.
        assertEquals("全程556米，步行约7分钟", tts.getLastSpokenText());
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T start(Class<T> type) {
        // setup() and then idling the main looper, so work the activity posted during start runs
        // before the caller asserts.
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The day-track screen once its first load (today, no platform running) has failed. */
    private static TimeHelperActivity startTrack() throws Exception {
        // Reset first so the await below only sees the toast of the failed first load.
        ShadowToast.reset();
        TimeHelperActivity activity = start(TimeHelperActivity.class);
        await(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** Opens the title's calendar and taps the day (the month shown is the selected day's). */
    private static void pickDay(TimeHelperActivity activity, Calendar day) throws Exception {
        // Reset so that a null toast afterwards means the picked day showed none.
        ShadowToast.reset();
        CalendarTitleView title = activity.mCalendarTitle;
        // Tapping the title item opens the calendar view.
        title.findViewById(R.id.layout_title_item).performClick();
        // The calendar view is held in a private field of CalendarTitleView, so it is read by
        // reflection.
        Field f = CalendarTitleView.class.getDeclaredField("calendarView");
        f.setAccessible(true);
        ViewGroup calendar = (ViewGroup) f.get(title);
        // When the target day is in another month than the selected day, the first child of the
        // header row is clicked once; the tests only pick today or three days back, so at most one
        // month change is needed.
        if (title.getCurrDay().get(Calendar.MONTH) != day.get(Calendar.MONTH)) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        }
        // Day cells start at row 2; each week row has seven cells, each tagged with its Calendar
        // or null.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < 7; i++) {
                Calendar c = (Calendar) week.getChildAt(i).getTag();
                // Only the day of the year is compared, which is enough for dates at most three
                // days apart.
                if (c != null && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                    week.getChildAt(i).performClick();
                    // Idling runs the load that the click started before the caller asserts.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached when no cell of the shown month carries the day.
        throw new AssertionError("day not shown");
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point 50 ms apart reach the view as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void storeWatch() {
        Watch watch = new Watch();
        watch.setWatchId(WATCH_ID);
        watch.setLat(LAT);
        watch.setLon(LON);
        watch.save();
    }

    /** Points of a day going north-east from home, dLat each (dLon = dLat / 2). */
    private static void storePoints(long watchId, long day, double... dLats) {
        for (int i = 0; i < dLats.length; i++) {
            Point p = new Point();
            p.setWatchId(watchId);
            p.setDate(day);
            p.setTime(day * 1000000 + 80000 + i * 100);
            p.setLat(LAT + dLats[i]);
            p.setLon(LON + dLats[i] / 2);
            p.save();
        }
    }

    private static Point at(double lat, double lon) {
        Point p = new Point();
        p.setLat(lat);
        p.setLon(lon);
        return p;
    }

    /**
     * Uses the same offsets as storePoints, so the expected positions equal the stored points
     * after conversion.
     */
    private static LatLng huoXin(double dLat) {
        return MapUtils.earthToHuoXin(new LatLng(LAT + dLat, LON + dLat / 2));
    }

    private static Fence fence(String name, double lat, double lon) {
        Fence f = new Fence();
        f.setName(name);
        f.setLat(lat);
        f.setLon(lon);
        // Every fence here has radius 200, which the replay test relies on for its inside/outside
        // points.
        f.setRadius(200);
        return f;
    }

    private static List<LatLng> positions(AMap map) {
        List<LatLng> list = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) list.add(m.getPosition());
        return list;
    }

    /**
     * POSTs to the platform's control port with no body; any status other than 200 fails the test.
     */
    private static void control(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:" + PlatformServer.HTTP_PORT
                + "/control/" + path).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }
}
