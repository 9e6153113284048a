package com.telvetec.childwatch;

import com.amap.api.maps.model.LatLng;
import com.telvetec.childwatch.activity.settings.syssetting.offlinemap.cityBean;
import com.telvetec.childwatch.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApp extends BaseApplication {

    /** Offline-map cities started or downloaded in this run, with their state and description. */
    private static final List<cityBean> citys = new ArrayList<cityBean>();

    public static List<cityBean> getcitys() {
        return citys;
    }

    /** The last position known of each watch in this run (the home map shows it when a fix is 0,0). */
    private static final Map<Long, LatLng> watchPositions = new HashMap<Long, LatLng>();

    public static void saveWatchPosition(long watchId, LatLng latLng) {
        watchPositions.put(watchId, latLng);
    }

    /** (0,0) when none is known. */
    public static LatLng getWatchPosition(long watchId) {
        LatLng latLng = watchPositions.get(watchId);
        return latLng != null ? latLng : new LatLng(0, 0);
    }
}
