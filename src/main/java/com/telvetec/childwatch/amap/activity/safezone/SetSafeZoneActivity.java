/*
 * Lets the user place and size two named fences on an AMap map and save them for the current
 * watch. onCreate loads the stored fences, makes fresh ones for missing names, then selects home.
 * The radio group switches mCurrent, a map tap moves it, and the slider sets its radius; each of
 * these redraws all placed fences. mPlaced holds only fences that were stored or tapped into
 * place, and Save writes exactly that list.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the home ("家") and the school ("学校") fence: the chosen one is placed by a tap on the map
 * and sized by the slider; Save stores the placed ones (WGS-84, as the track's points).
 */
public class SetSafeZoneActivity extends SafeZoneActivity implements AMap.OnMapClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Slider offset: radius = MIN_RADIUS + progress, so progress 0 is 100 m and the default 200 m
     * fence shows progress 100.
     */
    private static final int MIN_RADIUS = 100;
    private AMap mAMap;
    private Fence mHome;
    private Fence mSchool;
    private Fence mCurrent;
    /**
     * The fences that are drawn and saved. A fresh fence joins this list on its first map tap.
     */
    private List<Fence> mPlaced = new ArrayList<>();
    private SeekBar mRadius;
    private TextView mRadiusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.safe_zone));
        backListener();
        View view = mInflater.inflate(R.layout.activity_set_safe_zone, null);
        addMainView(view);
        // Only the first stored fence of each name is taken; later ones with the same name are
        // ignored.
        for (Fence fence : LitePalHelper.findFences()) {
            if ("家".equals(fence.getName()) && mHome == null) {
                mHome = fence;
            } else if ("学校".equals(fence.getName()) && mSchool == null) {
                mSchool = fence;
            }
        }
        // These are added before newFence fills the gaps, so the default fences are neither drawn
        // nor saved until they are tapped into place.
        if (mHome != null) {
            mPlaced.add(mHome);
        }
        if (mSchool != null) {
            mPlaced.add(mSchool);
        }
        mHome = mHome != null ? mHome : newFence("家");
        mSchool = mSchool != null ? mSchool : newFence("学校");
        mRadius = (SeekBar) view.findViewById(R.id.sb_radius);
        mRadiusText = (TextView) view.findViewById(R.id.tv_radius);
        mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.safe_map)).getMap();
        mAMap.setOnMapClickListener(this);
        ((RadioGroup) view.findViewById(R.id.rg_fence)).setOnCheckedChangeListener(this);
        mRadius.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        // This comes last because select needs mRadius, mRadiusText and mAMap, which are assigned
        // above.
        select(mHome);
    }

    /** A fence at the watch's last position, not placed yet. */
    private Fence newFence(String name) {
        Fence fence = new Fence();
        Watch watch = LitePalHelper.getCurLoginWatch();
        if (watch != null) {
            fence.setLat(watch.getLat());
            fence.setLon(watch.getLon());
        }
        fence.setName(name);
        fence.setRadius(200);
        return fence;
    }

    private void select(Fence fence) {
        // mCurrent is set before setProgress because setProgress may fire onProgressChanged, which
        // writes the radius into mCurrent. The value it writes back is this fence's own radius.
        mCurrent = fence;
        mRadius.setProgress((int) fence.getRadius() - MIN_RADIUS);
        draw();
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(MapUtils.earthToHuoXin(new LatLng(fence.getLat(), fence.getLon()))).zoom(15).build()));
    }

    private void draw() {
        mRadiusText.setText(getString(R.string.safe_zone_radius, (int) mCurrent.getRadius()));
        // Every overlay is cleared first, so each redraw replaces the markers and circles instead
        // of stacking new ones on top.
        mAMap.clear();
        for (Fence fence : mPlaced) {
            LatLng latLng = MapUtils.earthToHuoXin(new LatLng(fence.getLat(), fence.getLon()));
            mAMap.addMarker(new MarkerOptions().position(latLng).title(fence.getName())
                    .icon(BitmapDescriptorFactory.defaultMarker(fence == mCurrent ? 0 : 210)));
            mAMap.addCircle(new CircleOptions().center(latLng).radius(fence.getRadius())
                    .strokeColor(getResources().getColor(R.color.safe_zone_circle_stroke_color))
                    .fillColor(getResources().getColor(R.color.safe_zone_circle_fill_color)).strokeWidth(2));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps arrive in the map's coordinates; huoXinToEarth turns them back into the WGS-84
        // values the fence stores.
        LatLng earth = MapUtils.huoXinToEarth(latLng);
        mCurrent.setLat(earth.latitude);
        mCurrent.setLon(earth.longitude);
        // The selected fence is added only once, on its first tap; later taps just move it.
        if (!mPlaced.contains(mCurrent)) {
            mPlaced.add(mCurrent);
        }
        draw();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        select(checkedId == R.id.rb_school ? mSchool : mHome);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 50 gives a 150 m radius, which draw shows at once.
        mCurrent.setRadius(MIN_RADIUS + progress);
        draw();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // With nothing placed there is nothing to save, so the screen stays open and shows a hint.
        if (mPlaced.isEmpty()) {
            ToastUtils.showShortToast(this, R.string.safe_zone_tap_map);
            return;
        }
        LitePalHelper.saveFences(LitePalHelper.getCurWatchId(), mPlaced);
        ToastUtils.showShortToast(this, R.string.safe_zone_saved);
        finish();
    }
}
