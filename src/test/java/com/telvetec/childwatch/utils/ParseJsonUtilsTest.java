/*
 * Tests parseHistoryTrackJson, which turns a track/list.mo reply into a Track and also stores its
 * points under the day and watch. The first test feeds three rows out of time order and reads them
 * back with LitePalHelper.findTrack. It checks that the stored points are ordered by time and keep
 * each row's values, and that they are keyed by both the day and the watch id. The second test
 * feeds a reply whose success is "false" and checks that nothing is kept.
 */
package com.telvetec.childwatch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Track;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The history-track reply of track/list.mo, parsed and stored as the day's points. */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonUtilsTest {

    /**
     * Day key passed to the parser; every row's createTime starts with these same digits, and each
     * stored point's date must equal it.
     */
    private static final long DAY = 20240102L;

    @Test
    public void rowsAreParsedAndStoredForThatDayAndWatch() throws Exception {
        // The rows arrive at 08:15, 07:30 and 12:00, so stored.get(0) being the 07:30 row shows
        // the stored list comes back by time, not in reply order.
        String reply = "{\"success\":\"true\",\"rows\":["
                + row("20240102081500", "22.5401", "113.9342", "1")
                + "," + row("20240102073000", "22.5301", "113.9242", "2")
                + "," + row("20240102120000", "22.5501", "113.9442", "3") + "]}";

        Track track = parseJsonUtils.parseHistoryTrackJson(RuntimeEnvironment.getApplication(),
                new JSONObject(reply), DAY);

        assertTrue(track.getStatus());
        assertEquals(3, track.getPoint().size());
        // Watch id 7 comes from the watchId field that row() puts in every row.
        List<Point> stored = LitePalHelper.findTrack(DAY, 7L);
        assertEquals(3, stored.size());
        // by time of day, with the row's values
        assertEquals(20240102073000L, stored.get(0).getTime());
        assertEquals(22.5301, stored.get(0).getLat(), 1e-9);
        assertEquals(113.9242, stored.get(0).getLon(), 1e-9);
        // locationType arrives as the string "2" and is read back as the int 2.
        assertEquals(2, stored.get(0).getLocationType());
        assertEquals(20240102120000L, stored.get(2).getTime());
        assertEquals(DAY, stored.get(2).getDate());
        // Another watch (8) and the previous day both find nothing, so points are stored under the
        // pair of day and watch.
        assertTrue(LitePalHelper.findTrack(DAY, 8L).isEmpty());
        assertTrue(LitePalHelper.findTrack(20240101L, 7L).isEmpty());
    }

    @Test
    public void failedReplyGivesStatusFalseAndStoresNoPoint() throws Exception {
        // Here rows is an object, not an array; with success "false" the parser still returns a
        // Track, with status false and no points.
        Track track = parseJsonUtils.parseHistoryTrackJson(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"success\":\"false\",\"rows\":{}}"), DAY);

        assertFalse(track.getStatus());
        assertTrue(track.getPoint().isEmpty());
        // findAll covers every Point row in the database, not just this day, so nothing at all was
        // stored.
        assertTrue(DataSupport.findAll(Point.class).isEmpty());
    }

    /**
     * Every field, numbers included, is written as a JSON string, and watchId is always "7".
     */
    private static String row(String createTime, String lat, String lon, String locationType) {
        return "{\"createTime\":\"" + createTime + "\",\"lat\":\"" + lat + "\",\"lon\":\"" + lon
                + "\",\"locationType\":\"" + locationType + "\",\"watchId\":\"7\"}";
    }
}
