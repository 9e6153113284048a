/*
 * Shows and drives AMap offline map downloads on one screen. onCreate wires two lists, the
 * downloaded cities and the province/city tree, to CityAdapter instances, registers a local
 * receiver for update toasts, creates the OfflineMapManager with this activity as its listener and
 * starts QueryMapThread. refreshCityList rebuilds both adapters' rows from provinces,
 * provinceCities, openProvinces and alreadyDownMaps; onItemClick and onDownload change that state
 * and then call it. The cityBean status picks the behavior: 0 marks a province row, 1 shows the
 * map size, -2 an active, waiting or paused download, 3 a finished one.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.EditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Offline maps: the downloaded cities (with an update of them all) over the provinces and their
 * cities. A tap on a province opens it, on a city downloads it, on the city loading pauses it.
 */
public class OfflineMapActivity extends ScrollerBaseUIActivity
        implements OfflineMapManager.OfflineMapDownloadListener, AdapterView.OnItemClickListener {

    Context mContext;
    OfflineMapManager offlineMapManager;
    /**
     * provinces and provinceCities are parallel lists: provinceCities.get(i) holds the cities
     * under provinces.get(i), and refreshCityList relies on that shared index.
     */
    final List<cityBean> provinces = new ArrayList<cityBean>();
    final List<List<cityBean>> provinceCities = new ArrayList<List<cityBean>>();
    /**
     * onDownload looks cities up here by the name the manager reports; a name not in this map is
     * ignored.
     */
    final HashMap<String, cityBean> citiesByName = new HashMap<String, cityBean>();
    /**
     * Cities shown in the downloaded panel; onDownload adds a city once, on the first status it
     * reports for it.
     */
    List<cityBean> alreadyDownMaps = new ArrayList<cityBean>();
    final Handler mHandler = new Handler();

    /**
     * Names of the provinces currently expanded in the city list.
     */
    private final Set<String> openProvinces = new HashSet<String>();
    /**
     * Name of the city last reported as loading; a tap on it offers a pause instead of a new
     * download. Cleared on pause, or on success of that same city.
     */
    private String loadingCity;
    private final CityAdapter downloadedAdapter = new CityAdapter();
    private final CityAdapter cityAdapter = new CityAdapter();
    private View downloadedPanel;
    private View updateButton;

    /**
     * Each broadcast with the action registered in onCreate toasts the city name from its "name"
     * extra.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtils.showShortToast(mContext, getString(R.string.offline_map_updated, intent.getStringExtra("name")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mTitleBar.setTitle(getString(R.string.offline_map));
        backListener();
        View view = mInflater.inflate(R.layout.activity_offline_map, null);
        addMainView(view);
        downloadedPanel = view.findViewById(R.id.ll_downloaded);
        updateButton = view.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog dialog = new EditDialog(mContext, getString(R.string.offline_map_update_all));
                dialog.setRightButton(R.string.offline_map_update, new RightButton(OfflineMapActivity.this, dialog));
                dialog.show();
            }
        });
        // Both lists share onItemClick; the clicked row is taken from whichever list's adapter was
        // hit.
        setList((ListView) view.findViewById(R.id.lv_downloaded), downloadedAdapter);
        setList((ListView) view.findViewById(R.id.lv_cities), cityAdapter);
        // Registered here and unregistered in onDestroy, so the toasts only show while this screen
        // exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter("com.ruanan.osc.ACTION_OFFLINE_MAP_UPDATE"));
        // This activity is the manager's listener, so download progress arrives in onDownload.
        offlineMapManager = new OfflineMapManager(this, this);
        new Thread(new QueryMapThread(this)).start();
    }

    private void setList(ListView list, CityAdapter adapter) {
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    void showDownloadedMaps(boolean show) {
        downloadedPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void refreshCityList() {
        // The downloaded panel gets a copy, so later changes to alreadyDownMaps show only after
        // the next refresh.
        downloadedAdapter.rows = new ArrayList<cityBean>(alreadyDownMaps);
        List<cityBean> rows = new ArrayList<cityBean>();
        // A province row is followed by its cities only when it has status 0 and is expanded; e.g.
        // with provinces A and B and only B open, the rows are A, B, then B's cities.
        for (int i = 0; i < provinces.size(); i++) {
            rows.add(provinces.get(i));
            if (provinces.get(i).status == 0 && openProvinces.contains(provinces.get(i).cName)) {
                rows.addAll(provinceCities.get(i));
            }
        }
        cityAdapter.rows = rows;
        downloadedAdapter.notifyDataSetChanged();
        cityAdapter.notifyDataSetChanged();
    }

    void onDownloadedMapsLoaded() {
        updateButton.setVisibility(View.VISIBLE);
    }

    /** The update of the downloaded maps was confirmed. */
    void onRightButtonClick() {
        // The update runs in OfflineMapService, a started service, so it is not tied to this
        // screen.
        startService(new Intent(this, OfflineMapService.class));
    }

    void stopDown() {
        offlineMapManager.pause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        cityBean city = (cityBean) parent.getItemAtPosition(position);
        if (city.status == 0) {
            // remove returns false when the province was closed, so this one call closes an open
            // province and otherwise opens a closed one.
            if (!openProvinces.remove(city.cName)) {
                openProvinces.add(city.cName);
            }
            refreshCityList();
        } else if (city.cName.equals(loadingCity)) {
            EditDialog dialog = new EditDialog(this, getString(R.string.offline_map_pause_city, city.cName));
            dialog.setRightButton(R.string.offline_map_pause, new viewstop(this, dialog, city));
            dialog.show();
        } else if (city.status != 3) {
            offlineMapManager.downloadByCityName(city.cName);
        }
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        cityBean city = citiesByName.get(downName);
        if (city == null) {
            return;
        }
        // Each handled status ends with the city added to the downloaded list and a refresh; an
        // unknown status returns early and changes nothing.
        if (status == OfflineMapStatus.LOADING) {
            loadingCity = downName;
            // -2 covers loading, waiting and paused; the description carries the detail, e.g. the
            // percentage from completeCode while loading.
            city.status = -2;
            city.description = getString(R.string.offline_map_downloading, completeCode);
        } else if (status == OfflineMapStatus.WAITING) {
            city.status = -2;
            city.description = getString(R.string.offline_map_waiting);
        } else if (status == OfflineMapStatus.PAUSE) {
            loadingCity = null;
            city.status = -2;
            city.description = getString(R.string.offline_map_city_info_paused);
        } else if (status == OfflineMapStatus.SUCCESS) {
            loadingCity = downName.equals(loadingCity) ? null : loadingCity;
            city.status = 3;
            city.description = getString(R.string.offline_map_downloaded);
        } else if (status == OfflineMapStatus.ERROR) {
            // Status 1 makes getView show the map size rather than this description.
            city.status = 1;
            city.description = getString(R.string.offline_map_failed);
        } else {
            return;
        }
        // The city is also added once to the app-wide list returned by MyApp.getcitys().
        if (!MyApp.getcitys().contains(city)) {
            MyApp.getcitys().add(city);
        }
        if (!alreadyDownMaps.contains(city)) {
            alreadyDownMaps.add(city);
        }
        showDownloadedMaps(true);
        refreshCityList();
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Renders cityBean rows for both lists; refreshCityList replaces rows wholesale rather than
     * editing them.
     */
    class CityAdapter extends BaseAdapter {
        List<cityBean> rows = new ArrayList<cityBean>();

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public cityBean getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_offline_city, parent, false);
            }
            // Province rows show "+" after the name when collapsed and "-" when expanded; status 1
            // rows show citysize in MB, e.g. 5242880 bytes as "5.0 MB", and all other rows show
            // their description.
            cityBean city = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_city)).setText(city.status == 0
                    ? city.cName + (openProvinces.contains(city.cName) ? "  -" : "  +") : city.cName);
            ((TextView) convertView.findViewById(R.id.tv_state)).setText(city.status == 1
                    ? String.format("%.1f MB", city.citysize / 1048576.0) : city.description);
            return convertView;
        }
    }
}
