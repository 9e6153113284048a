/*
 * Stand-in for the AMap navigation SDK's AMapNavi: one instance per app until destroy().
 * A listener set hears onInitNaviSuccess. calculateWalkRoute computes the straight line between the two
 * points (haversine distance, walking at 1.2 m/s); then the listener hears, on the main thread,
 * onCalculateRouteSuccess and the route's spoken text, e.g. "全程850米，步行约12分钟". There is no GPS to stop.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Locale;

public final class AMapNavi {
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapNaviListener listener;
    private AMapNaviPath naviPath;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(final AMapNaviListener naviListener) {
        listener = naviListener;
        if (naviListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    naviListener.onInitNaviSuccess();
                }
            });
        }
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        int metres = (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        int seconds = (int) Math.round(metres / 1.2);
        naviPath = new AMapNaviPath(metres, seconds);
        final String text = "全程" + (metres < 1000 ? metres + "米"
                : String.format(Locale.US, "%.1f公里", metres / 1000.0))
                + "，步行约" + Math.max(1, seconds / 60) + "分钟";
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapNaviListener l = listener;
                if (l != null) {
                    l.onCalculateRouteSuccess();
                    l.onGetNavigationText(1, text);
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public void stopGPS() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
