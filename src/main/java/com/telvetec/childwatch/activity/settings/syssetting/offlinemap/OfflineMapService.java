/*
 * Updates all downloaded offline maps in the background: onStartCommand reads the downloaded city
 * list from its OfflineMapManager, runs an updateRun for each city one after another on a new
 * thread, then posts stopSelf(startId) back to the main looper.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.List;

/**
 * Updates every downloaded offline map on a worker thread; each updated city is broadcast
 * (CityUpdateBroadcastTask) to the offline-map screen.
 */
public class OfflineMapService extends Service implements OfflineMapManager.OfflineMapDownloadListener {

    OfflineMapManager offMapManger;
    Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        offMapManger = new OfflineMapManager(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The list is read on the calling thread before the worker starts, so cities downloaded
        // after this start are not included.
        final List<OfflineMapCity> cities = offMapManger.getDownloadOfflineMapCityList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (OfflineMapCity city : cities) {
                    new updateRun(OfflineMapService.this, city).run();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopSelf(startId) stops the service only if no later start has arrived,
                        // so a second update request keeps it alive until its own thread finishes.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed mid-update the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only; binding is not supported.
        return null;
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
    }
}
