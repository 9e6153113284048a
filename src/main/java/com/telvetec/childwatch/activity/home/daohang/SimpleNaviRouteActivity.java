/*
 * Finds this phone's position, then asks AMapNavi for a walking route to the current watch's
 * stored position and draws the result. onCreate picks the newest last-known fix among the enabled
 * providers. If there is none but the network provider is on, it requests a single update, and the
 * route is built when onLocationChanged is called back. Otherwise it calls onLocationChanged
 * directly, possibly with null. TTSController is initialised and set as the navigation listener
 * before any route is calculated.
 */
package com.telvetec.childwatch.activity.home.daohang;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.amap.activity.safezone.SafeZoneActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.TTSController;
import com.telvetec.childwatch.utils.ToastUtils;

/**
 * The walking route from this phone to the watch: drawn on the map, its length and time shown,
 * and its text spoken by TTSController (the navigation's listener).
 */
public class SimpleNaviRouteActivity extends SafeZoneActivity implements LocationListener {
    private AMap mAMap;
    private TextView mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.navi_route));
        backListener();
        View view = mInflater.inflate(R.layout.activity_navi_route, null);
        addMainView(view);
        mInfo = (TextView) view.findViewById(R.id.tv_route_info);
        mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.navi_map)).getMap();
        TTSController tts = TTSController.getInstance(this);
        tts.init();
        // The listener is set before calculateWalkRoute is called, so navigation callbacks from
        // that calculation reach the TTS controller.
        AMapNavi.getInstance(this).setAMapNaviListener(tts);

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // getProviders(true) lists only enabled providers, and the fix with the largest
            // getTime() wins. For example, a fix from 10 s ago beats one from 5 min ago, whichever
            // provider gave it.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location == null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // A null Looper delivers the callback on the calling thread's looper, which here
                // is the main thread. Returning skips the direct call below, so the route is built
                // once, from that callback.
                manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                return;
            }
        } catch (SecurityException e) {
            // Without location permission the provider calls throw SecurityException. The null
            // location then leads to the no-position toast.
            location = null;
        }
        onLocationChanged(location);
    }

    /** The phone's position is known (null: it is not): compute and draw the route to the watch. */
    @Override
    public void onLocationChanged(Location location) {
        Watch watch = LitePalHelper.getCurLoginWatch();
        if (location == null || watch == null) {
            ToastUtils.showShortToast(this, R.string.navi_no_position);
            return;
        }
        // The phone's fix and the watch's position both go through MapUtils.earthToHuoXin, so the
        // route endpoints and the markers use the same converted coordinates.
        LatLng from = MapUtils.earthToHuoXin(new LatLng(location.getLatitude(), location.getLongitude()));
        LatLng to = MapUtils.earthToHuoXin(new LatLng(watch.getLat(), watch.getLon()));
        AMapNavi navi = AMapNavi.getInstance(this);
        if (!navi.calculateWalkRoute(new NaviLatLng(from.latitude, from.longitude),
                new NaviLatLng(to.latitude, to.longitude))) {
            ToastUtils.showShortToast(this, R.string.navi_route_fail);
            return;
        }
        AMapNaviPath path = navi.getNaviPath();
        // The length is shown as getAllLength returns it. The time is getAllTime divided by 60
        // with a floor of 1: 45 gives 0, raised to 1, and 330 gives 5.
        mInfo.setText(getString(R.string.navi_route_info, path.getAllLength(), Math.max(1, path.getAllTime() / 60)));
        // Clears earlier overlays, so a second location callback does not add more markers and
        // lines on top.
        mAMap.clear();
        mAMap.addMarker(new MarkerOptions().position(from).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_start)));
        mAMap.addMarker(new MarkerOptions().position(to).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end)));
        // The line is straight from start to end, not the calculated path. Its width is 4 dp
        // converted to pixels.
        mAMap.addPolyline(new PolylineOptions().add(from).add(to).width(4 * getResources().getDisplayMetrics().density));
        // The camera centres on the midpoint at a fixed zoom of 14. For example, latitudes 30.0
        // and 30.2 give a centre latitude of 30.1.
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng((from.latitude + to.latitude) / 2, (from.longitude + to.longitude) / 2)).zoom(14).build()));
    }

    /**
     * The other LocationListener callbacks are left empty; only onLocationChanged is used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
