/*
 * Runs as a started service that tries to reconnect the platform client whenever a network is
 * present. onCreate registers a receiver for connectivity changes, and onStartCommand runs the
 * same check once per start. Both paths go through keepConnected, which calls MobileClient.connect
 * only when NetUtils reports a connected network. The receiver lives from onCreate to onDestroy.
 */
package com.telvetec.childwatch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.utils.NetUtils;

/**
 * Keeps the connection to the watch platform, so that its pushes arrive: connects on start and
 * again whenever the network comes back. Starting it again only checks the connection.
 */
public class NetConnStateListenerService extends Service {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it is non-null for the
     * whole service lifetime.
     */
    private BroadcastReceiver netReceiver;

    public static Intent openNetConnStateListenerService(Context context) {
        return new Intent(context, NetConnStateListenerService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                keepConnected();
            }
        };
        // Connectivity broadcasts come for losses as well as gains, so keepConnected filters them.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepConnected();
        // If the system kills the process, it recreates the service and calls onStartCommand
        // again, possibly with a null intent. The intent is unused, so that case works.
        return START_STICKY;
    }

    private void keepConnected() {
        if (NetUtils.isNetConnected(this)) {
            MobileClient.connect(this);
        }
    }

    @Override
    public void onDestroy() {
        // Registered in onCreate; leaving it registered would leak the receiver past the service.
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
