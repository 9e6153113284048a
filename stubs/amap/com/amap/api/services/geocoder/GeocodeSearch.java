/*
 * Stand-in for the AMap search SDK's GeocodeSearch. getFromLocationAsyn answers on the
 * main thread, after the caller returns, with result code 1000 (the SDK's success) and an address text
 * made from the query's coordinates, e.g. "N22.54310 E114.05780"; there is no online service behind it.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(String.format(Locale.US,
                "%s%.5f %s%.5f", p.getLatitude() < 0 ? "S" : "N", Math.abs(p.getLatitude()),
                p.getLongitude() < 0 ? "W" : "E", Math.abs(p.getLongitude()))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }
}
