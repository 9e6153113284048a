/*
 * Stand-in for the AMap SDK's OfflineMapManager. It lists a few provinces and cities of
 * its own. A download runs one city at a time (others wait in turn) in steps of 20 % every 300 ms,
 * posted on the main thread, each reported to the listener: LOADING with the percent, then UNZIP and
 * SUCCESS at 100. What is downloaded (and how far) is kept in the app's SharedPreferences, so every
 * manager of the app sees it. Call downloadByCityName, pause and remove on the main thread.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

public final class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private static final long STEP_MS = 300;
    private static final int STEP_PERCENT = 20;

    /** City name -> percent downloaded (100: downloaded; absent: never started). */
    private final SharedPreferences store;
    private final OfflineMapDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String> waiting = new ArrayDeque<String>();
    private String current;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            String city = current;
            int done = Math.min(100, percent(city) + STEP_PERCENT);
            store.edit().putInt(city, done).apply();
            if (done < 100) {
                handler.postDelayed(this, STEP_MS);
                listener.onDownload(OfflineMapStatus.LOADING, done, city);
            } else {
                current = waiting.poll();
                if (current != null) {
                    handler.postDelayed(this, STEP_MS);
                }
                listener.onDownload(OfflineMapStatus.UNZIP, 100, city);
                listener.onDownload(OfflineMapStatus.SUCCESS, 100, city);
            }
        }
    };

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        store = context.getSharedPreferences("amap_offline_maps", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
        provinces.add(province("北京", "110000", new OfflineMapCity("北京市", "010", 98500000L)));
        provinces.add(province("上海", "310000", new OfflineMapCity("上海市", "021", 87200000L)));
        provinces.add(province("广东省", "440000", new OfflineMapCity("广州市", "020", 76300000L),
                new OfflineMapCity("深圳市", "0755", 64800000L)));
        provinces.add(province("浙江省", "330000", new OfflineMapCity("杭州市", "0571", 58100000L),
                new OfflineMapCity("宁波市", "0574", 40900000L)));
        return provinces;
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return citiesDone(100, 100);
    }

    /** Cities started and not finished, paused ones too. */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        return citiesDone(0, 99);
    }

    public void downloadByCityName(final String name) {
        if (find(name) == null) {
            report(OfflineMapStatus.ERROR, 0, name);
        } else if (percent(name) == 100) {
            report(OfflineMapStatus.SUCCESS, 100, name);
        } else if (!name.equals(current) && !waiting.contains(name)) {
            store.edit().putInt(name, Math.max(0, percent(name))).apply();
            if (current == null) {
                current = name;
                handler.postDelayed(step, STEP_MS);
            } else {
                waiting.add(name);
                report(OfflineMapStatus.WAITING, percent(name), name);
            }
        }
    }

    /** Pauses the download under way and those waiting; they stay in the downloading list. */
    public void pause() {
        handler.removeCallbacks(step);
        if (current != null) {
            waiting.addFirst(current);
            current = null;
        }
        while (!waiting.isEmpty()) {
            String city = waiting.poll();
            report(OfflineMapStatus.PAUSE, percent(city), city);
        }
    }

    public void remove(final String name) {
        final boolean known = store.contains(name);
        waiting.remove(name);
        if (name.equals(current)) {
            handler.removeCallbacks(step);
            current = waiting.poll();
            if (current != null) {
                handler.postDelayed(step, STEP_MS);
            }
        }
        store.edit().remove(name).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemove(known, name, known ? "" : "no offline map of " + name);
            }
        });
    }

    /**
     * The stand-in's maps never age: a downloaded city is current at once (true, and the listener hears
     * onCheckUpdate(true, name)); any other city gives false. May be called off the main thread.
     */
    public boolean updateOfflineCityByName(final String name) {
        final boolean updated = percent(name) == 100;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckUpdate(updated, name);
            }
        });
        return updated;
    }

    private static OfflineMapProvince province(String name, String code, OfflineMapCity... cities) {
        return new OfflineMapProvince(name, code, new ArrayList<OfflineMapCity>(Arrays.asList(cities)));
    }

    private int percent(String city) {
        return store.getInt(city, -1);
    }

    private OfflineMapCity find(String name) {
        for (OfflineMapProvince province : getOfflineMapProvinceList()) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getCity().equals(name)) {
                    return city;
                }
            }
        }
        return null;
    }

    private ArrayList<OfflineMapCity> citiesDone(int from, int to) {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince province : getOfflineMapProvinceList()) {
            for (OfflineMapCity city : province.getCityList()) {
                int done = percent(city.getCity());
                if (done >= from && done <= to) {
                    cities.add(city);
                }
            }
        }
        return cities;
    }

    private void report(final int status, final int completeCode, final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownload(status, completeCode, name);
            }
        });
    }
}
