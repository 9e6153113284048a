/*
 * Shows the current watch on a map with its online state, location type, update time, battery and
 * reverse-geocoded address, and sends find, power-off, call-balance and locate commands to it. The
 * constructor runs init, which creates the camera and toolbar helpers and registers with EventBus,
 * then initView, which binds the widgets, takes the map from its fragment, sets up the map UI and
 * calls setWatchData(null). setWatchData reloads the current watch, fills the status texts,
 * converts its position, starts an address lookup and loads the avatar into the marker.
 * Watch-related EventBus events repeat that path. The shared state is currentWatch, isLocation and
 * the pending reset runnable.
 */
package com.telvetec.childwatch.amap.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvetec.childwatch.AppManager;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.activity.home.WeatherActivity;
import com.telvetec.childwatch.amap.listener.TrackViewBarListenerimp;
import com.telvetec.childwatch.eventbus.HeartBeatEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.SOSClickEvent;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.ScreenUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.BaseView;
import com.telvetec.childwatch.view.IMapCamera;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.listener.ITrackViewToolsBarListener;
import com.telvetec.childwatch.view.track.ChargeTipFragment;
import com.telvetec.childwatch.view.widget.TrackViewToolsBar;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

/**
 * Of the callbacks implemented, the info window adapter, the camera change and map loaded
 * listeners, the touch listener and the click listener do work; handleMessage, onFinish, onCancel
 * and update do nothing here.
 */
public class TrackView extends BaseView implements
        Handler.Callback,
        AMap.CancelableCallback,
        AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener,
        AMap.OnMapTouchListener,
        Observer,
        View.OnClickListener {


    /**
     * Codes compared with currentWatch.getLocationType() in setHomeSatusBarInfo; any other value
     * keeps the location_type_none label.
     */
    private final static int LOCATION_TYPE_GPS = 1;
    private final static int LOCATION_TYPE_WIFI = 2;
    private final static int LOCATION_TYPE_BASE_STATION = 3;
    /**
     * Watch status value meaning online; every other status value is treated as offline by the
     * branches below.
     */
    private final static int ONLINE_STATE_ONLINE = 1;
    /**
     * Map handle from the SupportMapFragment; it can be null, so each map call in this class
     * checks it first.
     */
    public AMap mAap;
    private MapScaleView mScaleMap;
    private TrackViewToolsBar toolBar;
    private TextView mStatus, mLocatetype, mLocatetime, mAddress;
    private Watch currentWatch;
    private CommonDialog commonDialog;
    private Handler mHandler;
    /**
     * Reset task posted by locationWatch, kept so that switchWatch can remove it from mHandler
     * before it fires.
     */
    private Runnable runnable;
    private FragmentManager fragmentManager;
    private ChargeTipFragment chargeFragment;
    private IMapCamera imapCamera;
    private ITrackViewToolsBarListener iTrackViewListener;
    /**
     * True while a locate request is pending; it blocks a second request and is cleared by the
     * runnable after two minutes or by switchWatch.
     */
    private Boolean isLocation = false;
    /**
     * Created in setAmapUi only when the map exists; setHead later moves this marker and mCircle
     * together to the watch position.
     */
    private Marker childMarker;
    private Circle mCircle;
    //速度跟踪器
    private VelocityTracker mVelocityTracker;
    /**
     * Screen width in pixels; a quarter of it is passed to the scale view as its length.
     */
    private int mScreenWidth;
    private static final String TAG = "TrackView";

    /**
     * init must run before initView, because initView hands iTrackViewListener to the toolbar and
     * that listener is only created in init.
     */
    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initView(context);
    }

    public void init() {
        imapCamera = new MapCameraimp(this);
        iTrackViewListener = new TrackViewBarListenerimp(this);
        // Paired with the unregister in onDetachedFromWindow; while registered, posted events
        // reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    public void initView(Context context) {
        mScreenWidth = ScreenUtils.getScreenWidth(context);
        // Sets the map SDK cache directory before the map is taken from its fragment below.
        MapsInitializer.sdcardDir = PathUtils.getInstance().getMapPath().getPath();
        View mapView = mLayoutInflater.inflate(R.layout.layout_track, this);
        // This class is the handler callback, but handleMessage handles nothing; the handler only
        // runs the delayed locate reset.
        mHandler = new Handler(this);
        //底部功能条
        mScaleMap = (MapScaleView) mapView.findViewById(R.id.item_scale);
        toolBar = (TrackViewToolsBar) mapView.findViewById(R.id.item_toolsbar);
        toolBar.setTrackViewToolsBarListener(iTrackViewListener);
        mStatus = (TextView) mapView.findViewById(R.id.tv_watch_status);
        mLocatetype = (TextView) mapView.findViewById(R.id.tv_locatetype);
        mLocatetime = (TextView) mapView.findViewById(R.id.tv_locatetime);
        mAddress = (TextView) mapView.findViewById(R.id.tv_address);
        mapView.findViewById(R.id.item_query_call).setOnClickListener(this);
        mapView.findViewById(R.id.item_close_watch).setOnClickListener(this);
        mapView.findViewById(R.id.item_find_watch).setOnClickListener(this);
        mAddress.setOnClickListener(this);
        // The hosting context must be a FragmentActivity whose layout holds the
        // charge_tip_fragment and map fragments, or the cast and lookups fail.
        fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        chargeFragment = (ChargeTipFragment) fragmentManager.findFragmentById(R.id.charge_tip_fragment);
        mAap = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map)).getMap();
        if (mAap != null) {
            mAap.setOnMapLoadedListener(this);
        }
        // setAmapUi must come before setWatchData, because the avatar path ends in setHead, which
        // uses the marker and circle created there.
        setAmapUi();
        setWatchData(null);
    }

    private void setAmapUi() {
        // isAMapReady returns true when the map is present. When the map is null it shows a toast
        // and skips all map setup.
        if (isAMapReady(mContext, mAap)) {
            UiSettings uiSettings = mAap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);//禁用倾斜手势
            uiSettings.setRotateGesturesEnabled(false);//禁用旋转手势
            uiSettings.setLogoPosition(2);
            mAap.setOnCameraChangeListener(this);//对amap添加移动地图事件监听器
            mAap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
            mAap.setOnInfoWindowClickListener(null);// 设置点击infoWindow事件监听器
            // Centre-anchored marker with a placeholder icon; setHead replaces both icon and
            // position once the avatar loads.
            childMarker = mAap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_location)));
            // Circle of radius 180 metres, placed at the marker's initial position and re-centred
            // by setHead.
            mCircle = mAap.addCircle(new CircleOptions().center(childMarker.getPosition()).radius(180)
                    .strokeColor(getResources().getColor(R.color.safe_zone_circle_stroke_color))
                    .fillColor(getResources().getColor(R.color.safe_zone_circle_fill_color))
                    .strokeWidth(2).visible(true));
            mAap.setMyLocationEnabled(true);//显示定位层并且可以触发定位,默认是flase
            mAap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//设置定位的类型为定位(LOCATION_TYPE_LOCATE)
        }
    }


    /**
     * obj is the event that caused the refresh, or null at start-up. With no logged-in watch the
     * database is cleared, all activities finish and the bind screen opens; otherwise status,
     * address and avatar are refreshed from the reloaded watch.
     */
    public void setWatchData(Object obj) {
        LogUtils.i(getClass().getSimpleName() + "->setWatchData");
        currentWatch = LitePalHelper.getCurLoginWatch();
        if (currentWatch == null) {
            LitePalHelper.clearDB(false, true);
            AppManager.getAppManager().finishAllActivity();
            Intent intent = BindActivity.openBindActivity(mContext);
            mContext.startActivity(intent);
        } else {
            setHomeSatusBarInfo(obj);
            LatLng latLng = getLegalLatLng();
            LogUtils.i("转换之后的经纬度= " + latLng.latitude + "," + latLng.longitude);
            setAddressByLatLng(latLng, mAddress);
            updateWatchAvatar();
        }
    }

    /**
     * Reloads the watch, recomputes its position and loads the avatar whose URL is built from the
     * watch id; also run alone on UpdateWatchAvatarEvent.
     */
    private void updateWatchAvatar() {
        currentWatch = LitePalHelper.getCurLoginWatch();
        LatLng latLng = getLegalLatLng();
        showMarker(latLng, AvatarUrlUtil.getWatchAvatarUrl(currentWatch.getWatchId()));
    }

    /**
     * Battery is shown as the number plus a percent sign, e.g. 85 gives "85%", passed with the raw
     * value to the online or offline display of the charge fragment.
     */
    private void displayPower() {
        if (currentWatch.getStatus() == ONLINE_STATE_ONLINE) {
            chargeFragment.showOnLineBattery(String.valueOf(currentWatch.getBattery()) + "%", currentWatch.getBattery());
        } else {
            chargeFragment.showOffLineLineBattery(String.valueOf(currentWatch.getBattery()) + "%", currentWatch.getBattery());
        }
    }

    /**
     * The online state and nickname line is always updated, with not_value used when the nickname
     * is empty. Location type, update time and battery are refreshed only when obj is not a
     * WatchEvent; a WatchEvent leaves them showing their earlier values.
     */
    private void setHomeSatusBarInfo(Object obj) {
        String onLineState;
        if (currentWatch.getStatus() == ONLINE_STATE_ONLINE) {
            onLineState = mContext.getString(R.string.online_state_online);
        } else {
            onLineState = mContext.getString(R.string.online_state_offline);
        }
        String userName = !MyTextUtils.isEmpty(currentWatch.getNickName()) ? currentWatch.getNickName() : mContext.getString(R.string.not_value);
        mStatus.setText(mContext.getString(R.string.online_state, onLineState, userName));
        if (obj == null || !(obj instanceof WatchEvent)) {
            String locationType = mContext.getString(R.string.location_type_none);
            switch (currentWatch.getLocationType()) {
                case LOCATION_TYPE_GPS:
                    locationType = mContext.getString(R.string.location_type_gps);
                    break;
                case LOCATION_TYPE_WIFI:
                    locationType = mContext.getString(R.string.location_type_wifi);
                    break;
                case LOCATION_TYPE_BASE_STATION:
                    locationType = mContext.getString(R.string.location_type_base_station);
                    break;
            }
            mLocatetype.setText(mContext.getString(R.string.location_type, locationType));
            // The time is set to now only when the watch is online and reports a known location
            // type; otherwise the earlier time is kept.
            if ((currentWatch.getStatus() == ONLINE_STATE_ONLINE) && (!locationType.equals(mContext.getString(R.string.location_type_none)))) {
                mLocatetime.setText(mContext.getString(R.string.update_time, DateUtils.dateString()));
            } else {
                String locationTime = mLocatetime.getText().toString();
                // substring(7) drops the first seven characters, taken as the label that the
                // update_time format prepends, so the earlier time is re-wrapped unchanged; an
                // empty view falls back to the current time.
                mLocatetime.setText(mContext.getString(R.string.update_time, locationTime.length() < 1 ? DateUtils.dateString() : locationTime.substring(7)));
            }
            displayPower();
        }
    }

    /**
     * The camera jumps to the position at zoom 17 at once, and the marker is updated later from
     * the image loader callback. A failed load falls back to the default avatar; a started or
     * cancelled load changes nothing.
     */
    private void showMarker(final LatLng latLng, String url) {
        if (mAap != null) {
            mAap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(17).build()));
        }

        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (mAap != null) {
                    setHead(null, latLng);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (mAap != null) {
                    setHead(bitmap, latLng);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    /**
     * extractThumbnail scales and centre-crops to 140 by 140 pixels before the bitmap is made
     * round. childMarker and mCircle must exist, which holds only when setAmapUi ran with a map;
     * both callers check mAap first.
     */
    private void setHead(Bitmap bitmap, LatLng latLng) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.defalut_avatar);
        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 140, 140);
        bitmap = BitmapUtils.toRoundBitmap(bitmap);
        childMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        childMarker.setPosition(latLng);
        mCircle.setCenter(latLng);
    }

    /**
     * When both coordinates are non-zero they are cached in MyApp under the watch id. When both
     * are zero the cached pair for that watch is used instead. When only one is zero, the pair is
     * neither cached nor replaced.
     */
    private LatLng getLegalLatLng() {
        double lat = currentWatch.getLat();
        double lon = currentWatch.getLon();
        LogUtils.i("初始的经纬度= " + lat + "," + lon);
        if (lat != 0 && lon != 0) {
            MyApp.saveWatchPosition(currentWatch.getWatchId(), new LatLng(lat, lon));
        }
        if (lat == 0 && lon == 0) {
            LatLng cache = MyApp.getWatchPosition(currentWatch.getWatchId());
            lat = cache.latitude;
            lon = cache.longitude;
        }
        // The pair is converted with MapUtils.earthToHuoXin and written back into currentWatch, so
        // later reads of getLat and getLon in this class see converted values.
        LatLng latLng = MapUtils.earthToHuoXin(new LatLng(lat, lon));
        currentWatch.setLat(latLng.latitude);
        currentWatch.setLon(latLng.longitude);
        return latLng;
    }

    /**
     * Arguments come longitude first, but LatLng is built latitude first.
     */
    public void mapMoveByLatLng(double lon, double lat) {
        if (mAap != null) {
            mAap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(17).build()));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; tapping the address opens the weather screen for the
        // logged-in watch's city.
        switch (v.getId()) {
            case R.id.item_query_call:
                queryCalls();
                break;
            case R.id.item_close_watch:
                closeWatch();
                break;
            case R.id.item_find_watch:
                findWatch();
                break;
            case R.id.tv_address:
                mContext.startActivity(WeatherActivity.openWeatherActivity(mContext, LitePalHelper.getCurLoginWatch().getCity()));
                break;
        }
    }

    /**
     * Sends FIND_WATCH only when the watch is online; the "sent" toast appears right after
     * sending, since no reply callback is passed.
     */
    private void findWatch() {
        if (!LitePalHelper.getCurWatchOnlineState()) {
            ToastUtils.showShortToast(mContext, mContext.getString(R.string.watch_is_offline));
            return;
        } else {
            SmartWatch.Protocols protocols = ProtocolHelper.initCommonData(SmartWatch.Command.FIND_WATCH_VALUE);
            MobileClient.send(protocols, mContext, null);
            ToastUtils.showShortToast(mContext, getResources().getString(R.string.chat_already_sent));
        }
    }

    /**
     * commonDialog is shared with queryCalls, so each opening resets its title, message and both
     * buttons; confirming sends the power-off command for currentWatch's id.
     */
    private void closeWatch() {
        if (!LitePalHelper.getCurWatchOnlineState()) {
            ToastUtils.showShortToast(mContext, mContext.getString(R.string.watch_is_offline));
            return;
        } else {
            if (commonDialog == null) {
                commonDialog = new CommonDialog(mContext);
            }
            commonDialog.setTitle(R.string.alert);
            commonDialog.setMessage(mContext.getString(R.string.watchset_closewatch));
            commonDialog.setPositiveButton(
                    R.string.btn_txt_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SmartWatch.Protocols protocols = ProtocolHelper.closeWatch(currentWatch.getWatchId());
                            MobileClient.send(protocols, mContext, null);
                            ToastUtils.showShortToast(mContext, mContext.getString(R.string.watchset_closewatch_hassend));
                            dialog.dismiss();
                        }
                    });
            commonDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            commonDialog.setCancelable(true);
            commonDialog.show();
        }
    }

    /**
     * Same online check and shared dialog as closeWatch; confirming sends QUERY_CALL_BALANCE, and
     * per the message the result appears in the chat screen.
     */
    private void queryCalls() {
        if (!LitePalHelper.getCurWatchOnlineState()) {
            ToastUtils.showShortToast(mContext, mContext.getString(R.string.watch_is_offline));
            return;
        } else {
            if (commonDialog == null) {
                commonDialog = new CommonDialog(mContext);
            }
            commonDialog.setTitle(R.string.prompt);
            commonDialog.setMessage(mContext.getString(R.string.after_query_calls_balance_of_info_displayed_chat_interface_really_query));
            commonDialog.setPositiveButton(
                    mContext.getString(R.string.btn_txt_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(SmartWatch.Command.QUERY_CALL_BALANCE_VALUE);
                            ToastUtils.showShortToast(mContext, mContext.getString(R.string.querycall_wait));
                            MobileClient.send(protocol, mContext, null);
                            dialog.dismiss();
                        }
                    });
            commonDialog.setNegativeButton(
                    mContext.getString(R.string.btn_txt_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            commonDialog.setCancelable(true);
            commonDialog.show();
        }
    }

    /**
     * Reusable check for any map; the given context is the one used to show the long toast.
     */
    public boolean isAMapReady(Context context, AMap aMap) {
        boolean isReady = true;
        if (aMap == null) {
            ToastUtils.showLongToast(context, R.string.map_not_ready);
            isReady = false;
        }
        return isReady;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onMapLoaded() {
        if (mAap != null) {
            mScaleMap.setVisibility(VISIBLE);
        }
    }

    //开始记住位置  再发协议获取传送的经纬度
    public void locationWatch() {
        // Checks run in order: no network, watch offline, locate already pending, else send. Only
        // a null watch skips the final camera move. A successful send shows the toolbar spinner
        // and sets isLocation.
        if (currentWatch == null) {
            return;
        }
        if (!NetUtils.isNetConnected(mContext)) {
            ToastUtils.showShort(mContext.getString(R.string.getnet_and_try));
        } else if (!(currentWatch.getStatus() == ONLINE_STATE_ONLINE)) {
            ToastUtils.showShort(mContext.getString(R.string.location_fail));
        } else if (isLocation) {
            ToastUtils.showShort(mContext.getString(R.string.remotecontrol_location_new_start));
        } else {
            SmartWatch.Protocols protocol = ProtocolHelper.initCommonData(SmartWatch.Command.LOCATE_NOW_VALUE);
            MobileClient.send(protocol, mContext, null);
            toolBar.setmLoadingImageViewShown();
            isLocation = true;
            ToastUtils.showShort(mContext.getString(R.string.start_location));
            runnable = new Runnable() {
                @Override
                public void run() {
                    toolBar.setmLoadingImageViewHidden();
                    isLocation = false;
                    ToastUtils.showShort(mContext.getString(R.string.end_location));
                }
            };
            // 2 * 60 * 1000 = 120000 ms, so the spinner and isLocation clear two minutes after
            // sending unless switchWatch cancels the task first.
            mHandler.postDelayed(runnable, 2 * 60 * 1000);
        }
        // The watch position here was already converted and stored by getLegalLatLng, so it is not
        // converted again.
        mapMoveByLatLng(currentWatch.getLon(), currentWatch.getLat());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves any message unhandled; only posted runnables use this handler.
        return false;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = new View(mContext);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mAap != null) {
            mScaleMap.refreshScale(mAap, cameraPosition.zoom, mScreenWidth / 4);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (mAap != null) {
            mScaleMap.refreshScale(mAap, cameraPosition.zoom, mScreenWidth / 4);
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 是必须通过addMovement方法对mVelocityTracker对象设置要监测的动作事件
                mVelocityTracker.computeCurrentVelocity(1000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    // 记得回收内存
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
    }

    /**
     * A new GeocodeSearch is made per call. It asks for the address within 100 metres of the point
     * in AMAP coordinates. A null result or address leaves the TextView's earlier text in place.
     */
    protected void setAddressByLatLng(LatLng latLng, final TextView v) {
        GeocodeSearch geo = new GeocodeSearch(mContext);
        geo.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (result == null
                        || result.getRegeocodeAddress() == null
                        || result.getRegeocodeAddress().getFormatAddress() == null) {
                    return;
                }
                String address = result.getRegeocodeAddress().getFormatAddress();
                v.setText(mContext.getString(R.string.baby_location, address));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
                LogUtils.i("--------onGeocodeSearched---------------");
            }

        });

        //声明绑定监听器之后，由于坐标查询是一个异步的过程

        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
        //设置查询参数，然后同上。

        RegeocodeQuery query = new RegeocodeQuery(point, 100.0f, GeocodeSearch.AMAP);
        // The lookup is asynchronous: this returns at once and the text is set later in
        // onRegeocodeSearched.
        geo.getFromLocationAsyn(query);
        //同样调用挂起的方法，传入查询条件


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the register in init, so events stop arriving once the view leaves the window.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers every posted event type here on the main thread because the parameter is
     * Object. switchWatch must run before setWatchData, while currentWatch still holds the
     * previously shown watch.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof LoginEvent || obj instanceof HeartBeatEvent
                || obj instanceof SOSClickEvent || obj instanceof WatchEvent) {
            switchWatch();
            setWatchData(obj);
        } else if (obj instanceof UpdateWatchAvatarEvent) {
            updateWatchAvatar();
        }
    }

    private void switchWatch() {
        // Only when the logged-in watch id differs from the shown one and a locate is pending are
        // the spinner, the delayed reset and the flag cleared, so a pending locate from the old
        // watch is dropped.
        if ((LitePalHelper.getCurLoginWatch() != null && currentWatch != null && LitePalHelper.getCurLoginWatch().getWatchId() != currentWatch.getWatchId()) && isLocation) {
            toolBar.setmLoadingImageViewHidden();
            mHandler.removeCallbacks(runnable);
            isLocation = false;
        }
    }
}
