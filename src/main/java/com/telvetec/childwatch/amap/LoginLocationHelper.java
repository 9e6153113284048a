package com.telvetec.childwatch.amap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One location fix of the phone for a bind by watch number (android.location).
 * The listener is called once, on the main thread and never from within location(): with the fix,
 * or with (0,0) when no provider is on, the location permission is missing or no fix comes in time.
 */
public class LoginLocationHelper implements LocationListener {

    private static final long TIMEOUT = 10 * 1000;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoginLocationListener listener;
    private boolean finished;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(0, 0);
        }
    };

    public interface LoginLocationListener {
        void onLocationFinished(double lon, double lat);
    }

    public LoginLocationHelper(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLoginLocationListener(LoginLocationListener listener) {
        this.listener = listener;
    }

    public void location() {
        boolean asked = false;
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                    asked = true;
                }
            }
        } catch (SecurityException e) {
            asked = false;
        }
        handler.postDelayed(timeout, asked ? TIMEOUT : 0);
    }

    private void finish(double lon, double lat) {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        manager.removeUpdates(this);
        if (listener != null) {
            listener.onLocationFinished(lon, lat);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        finish(location.getLongitude(), location.getLatitude());
    }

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
