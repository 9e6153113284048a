/*
 * Shows one day of a watch's location history on an AMap map, with the home and school safe zones,
 * and can replay either the home-to-school or the school-to-home leg as a moving marker. When the
 * map finishes loading, the fences are read from local storage and today's track is loaded. Other
 * days come from the calendar header. Each load uses the local store or a server request, and then
 * setHisTrack draws start, dot and end markers plus one textured polyline before initSafeZone
 * redraws the fences. goSchool and goBackHome cut a leg out of the static day track, redraw it and
 * start MoveTask on a background thread, which walks the marker along the drawn polyline. The
 * isPlayingTrack and isMoving flags shared by these paths keep a replay and a new load from
 * overlapping.
 */
package com.telvetec.childwatch.amap.activity.timehelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.telvetec.childwatch.AppException;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.amap.activity.safezone.SafeZoneActivity;
import com.telvetec.childwatch.amap.listener.TimeHelperBarListenerimp;
import com.telvetec.childwatch.amap.view.MapScaleView;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Track;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.TimeUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.utils.parseJsonUtils;
import com.telvetec.childwatch.view.calendar.CalendarTitleView;
import com.telvetec.childwatch.view.calendar.ICalendar;
import com.telvetec.childwatch.view.listener.ITimeHelperToolsBarListener;
import com.telvetec.childwatch.view.widget.TimeHelperToolsBar;

import io.netty.handler.timeout.TimeoutException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own map callback target for camera, touch, click, marker-click and
 * info-window events; initView registers it only when the map object exists.
 */
public class TimeHelperActivity extends SafeZoneActivity implements
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,
        AMap.OnMapTouchListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private final String TAG = "HistoryTrackActivity";
    public AMap mAap;

    private View centerlayout;
    public CalendarTitleView mCalendarTitle;
    private TimeHelperToolsBar mTimeHelperToolsBar;
    private ITimeHelperToolsBarListener mTimeHelperListener;
    private float lineWidth;
    public boolean isPlayingTrack;
    private int mScreenWidth;
    private int mScreenHight;
    public Track mHome2SchoolTrack = new Track();
    public Track mSchool2HomeTrack = new Track();
    /**
     * Set while a server request for a day is in flight and reset in onFinished, so a second load
     * in that window does not start a second request.
     */
    private Boolean isLoadHistoryTrack = false;

    /**
     * Marker options for the points drawn by the last setHisTrack; playHistoryTrack reuses the
     * first entry as the moving marker's start.
     */
    private ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

    /**
     * The polyline last added by setHisTrack; MoveTask reads its points as the replay path, so a
     * track must be drawn before playback.
     */
    private Polyline mVirtureRoad;
    private PolylineOptions polylineOptions;
    public boolean isMoving;
    private Marker mMoveMarker;
    /**
     * Pause in milliseconds between two marker steps in MoveTask.
     */
    private static final int TIME_INTERVAL = 60;// 车辆移动的监听间隔时间，单位毫秒
    /**
     * Base step, multiplied by the map's scale per pixel in getXMoveDistance to get the latitude
     * change per animation step.
     */
    private static final double DISTANCE = 0.0001;// 车辆移动的虚拟距离

    private MapScaleView scaleView;
    private List<Fence> mList = new ArrayList<>();
    private Fence mSchoolFence;
    private Fence mHomeFence;
    /**
     * Static, so the day track is shared by every instance; the server path replaces the object
     * instead of filling it.
     */
    public static Track track = new Track();

    public Circle mCircle;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The map cache folder is set before the layout that holds the map fragment is inflated.
        MapsInitializer.sdcardDir = PathUtils.getInstance().getMapPath().getPath();
        View view = mInflater.inflate(R.layout.layout_timehelper_amap, null);
        addMainView(view);
        // Polyline width of 4 dp in pixels, e.g. 12 px at density 3.
        lineWidth = 4 * getResources().getDisplayMetrics().density;

        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHight = getWindowManager().getDefaultDisplay().getHeight();

        initView(getIntent().getStringExtra("intent_today_str_key"), view);
        mCalendarTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Builds a new Fence with converted coordinates and the same radius and name, leaving the
     * argument untouched; initSafeZone uses it so fences line up with track points converted the
     * same way in setHisTrack.
     */
    public static Fence EarthToHuoXin(Fence fence) {
        Fence transFence = new Fence();
        LatLng latLng = new LatLng(fence.getLat(), fence.getLon());
        latLng = MapUtils.earthToHuoXin(latLng);
        transFence.setLat(latLng.latitude);
        transFence.setLon(latLng.longitude);
        transFence.setRadius(fence.getRadius());
        transFence.setName(fence.getName());
        return transFence;
    }

    /**
     * Scans the stored fences by exact name; if several share a name the later one wins, and if
     * none match the field stays null, which goSchool and goBackHome check before cutting a leg.
     */
    private void initFence() {
        mList = LitePalHelper.findFences();
        for (Fence fence :
                mList) {
            if (fence.getName().equals("学校")) {
                mSchoolFence = fence;
            }
            if (fence.getName().equals("家")) {
                mHomeFence = fence;
            }
        }
    }

    private void initView(String dayStr, View view) {
        addBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The calendar header is built once and reused if initView runs again.
        if (centerlayout == null) {
            centerlayout = mInflater.inflate(R.layout.track_titlebar_center_layout, null);
            mCalendarTitle = (CalendarTitleView) centerlayout.findViewById(R.id.title_bar_calender);
            mCalendarTitle.bindCalendar(getString(R.string.navi_bar_text_route), new MyCalendarClickListener(this));
        }

        // With no day string passed in the intent the header shows the "today" label, otherwise
        // the parsed day.
        if (TextUtils.isEmpty(dayStr)) {
            mCalendarTitle.setCalendarTitleText(getString(R.string.navi_bar_text_today));
        } else {
            mCalendarTitle.setCurrDay(TimeUtils.formatTime(dayStr));
        }
        setTitle();
        mTitleBar.setTitleCenterView(centerlayout);

        mTitleBar.titleHide();

        // getMap can return null; the listener setup below is skipped in that case and isAMapReady
        // shows a toast.
        mAap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.his_map)).getMap();

        if (mAap != null) {
            mAap.setOnMapLoadedListener(this);
        }

        scaleView = (MapScaleView) view.findViewById(R.id.his_item_scale);

        mTimeHelperToolsBar = (TimeHelperToolsBar) view.findViewById(R.id.item_toolsbar);

        mTimeHelperListener = new TimeHelperBarListenerimp(this);
        mTimeHelperToolsBar.setITimeHelperToolsBarListener(mTimeHelperListener);

        if (isAMapReady(this, mAap)) {

            UiSettings uiSettings = mAap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);

            mAap.setOnCameraChangeListener(this);
            mAap.setOnMapTouchListener(this);
            mAap.setInfoWindowAdapter(this);
            mAap.setOnInfoWindowClickListener(null);
            mAap.setOnMapClickListener(this);
            mAap.setOnMarkerClickListener(this);
        }
    }

    /**
     * For a titled marker (the fence markers), the title is toasted and the camera is centred on
     * the marker at zoom 15; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onMarkerClick(Marker mMarker) {
        if (!TextUtils.isEmpty(mMarker.getTitle())) {
            ToastUtils.showShortToast(mBaseActivity, mMarker.getTitle());
            mAap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(mMarker.getPosition().latitude, mMarker
                                    .getPosition().longitude)).zoom(15)
                            .build()));
        }
        return false;
    }


    public void setTitle() {
        if (mCalendarTitle != null) {
            mCalendarTitle.createCalendarView();
        }
    }


    /**
     * Fences are loaded before today's track because setHisTrack ends in initSafeZone, which draws
     * from mList.
     */
    @Override
    public void onMapLoaded() {
        initFence();
        handlerHisTrack(Calendar.getInstance().getTime());
    }

    /**
     * 计算从学校到家的轨迹
     */
    private Boolean calcSchool2HomeTrack() {
        List<Point> schoolToHome = Trace.calcSchool2Home(track.getPoint(), mHomeFence, mSchoolFence);
        if (schoolToHome != null && schoolToHome.size() != 0) {
            Point startPoint = new Point();
            startPoint.setLon(mSchoolFence.getLon());
            startPoint.setLat(mSchoolFence.getLat());
            schoolToHome.add(0, startPoint);
            Point endPoint = new Point();
            endPoint.setLon(mHomeFence.getLon());
            endPoint.setLat(mHomeFence.getLat());
            schoolToHome.add(schoolToHome.size(), endPoint);
            mSchool2HomeTrack.setPoint(schoolToHome);
            return true;
        } else {
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_no_go_home_track));
            return false;
        }
    }

    /**
     * 计算从家到学校的轨迹
     */
    private Boolean calcHome2SchoolTrack() {
        List<Point> homeToSchool = Trace.calcHome2School(track.getPoint(), mHomeFence, mSchoolFence);
        if (homeToSchool != null && homeToSchool.size() != 0) {
            Point startPoint = new Point();
            startPoint.setLon(mHomeFence.getLon());
            startPoint.setLat(mHomeFence.getLat());
            homeToSchool.add(0, startPoint);
            Point endPoint = new Point();
            endPoint.setLon(mSchoolFence.getLon());
            endPoint.setLat(mSchoolFence.getLat());
            homeToSchool.add(homeToSchool.size(), endPoint);
            mHome2SchoolTrack.setPoint(homeToSchool);
            return true;
        } else {
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_no_go_school_track));
            return false;
        }
    }


    /**
     * Runs only when the map exists and no replay is active; any earlier moving marker is removed
     * first so two are never shown.
     */
    public void playHistoryTrack() {
        if (mAap != null && !isPlayingTrack) {
            // 防止再次添加Marker
            if (mMoveMarker != null) {
                mMoveMarker.destroy();
            }
            // At least two drawn points are needed for a path; the first marker's options are
            // changed in place to the moving icon, centred, and added as a new marker.
            if (markers.size() > 1) {
                MarkerOptions markerOptions = markers.get(0);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker));
                markerOptions.anchor(0.5f, 0.5f);
                mMoveMarker = mAap.addMarker(markerOptions);
                isPlayingTrack = true;

                moveLooper();

            } else {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_track_tip_no_track));
            }
        }
    }


    /**
     * Returns false and shows a toast when the map object is missing.
     */
    public boolean isAMapReady(Context context, AMap aMap) {
        if (aMap == null) {
            ToastUtils.showShortToast(context, getString(R.string.map_not_ready));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Redraws the scale bar for the new zoom using a quarter of the screen width, e.g. 270 px on a
     * 1080 px screen.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        if (mAap != null) {
            scaleView.refreshScale(mAap, cameraPosition.zoom, mScreenWidth / 4);
        }

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        scaleView.refreshScale(mAap, cameraPosition.zoom, mScreenWidth / 4);
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {

    }


    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Returns an invisible view, so showInfoWindow on fence markers draws nothing; getInfoContents
     * is not reached while this returns a view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = new View(getApplicationContext());
        view.setVisibility(View.GONE);
        return view;
    }


    /**
     * The wait dialog is not cancelable and is closed either right after a local draw or by the
     * request callbacks.
     */
    private void handlerHisTrack(Date date) {

        waitDialog = creatWaitDialog(getResources().getString(R.string.loading));
        waitDialog.setCancelable(false);
        waitDialog.show();
        isPlayingTrack = false;

        // The day string is parsed as a number both for the local query and the server call.
        String day = DateUtils.getToDate(date);
        List<Point> histories = LitePalHelper.findTrack(Long.valueOf(day), getWatch().getWatchId());

        if (track == null) {
            track = new Track();
        }
        // The local points are stored in track before any request, so onError can still draw them
        // if the server fails.
        track.setPoint(histories);

        // Local data is used only for days other than today and yesterday that have points;
        // everything else goes to the server unless a request is already pending.
        if (isLocalHistoryTrackUnlessTodayAndYesterday(day, histories)) {
            setHisTrack(track);
            hideWaitDialog();
        } else if (!isLoadHistoryTrack) {
            isLoadHistoryTrack = true;
            getHistoryTrackFromServer(day);

        }

    }

    /**
     * 本地历史轨迹非空并且不为今日或者昨日时，使用本地历史轨迹
     */
    private boolean isLocalHistoryTrackUnlessTodayAndYesterday(String day, List<Point> todayLocalhistoryTrack) {
        return Long.valueOf(day.trim()) != DateUtils.getToday() && !DateUtils.isYesterday(day)
                && todayLocalhistoryTrack != null && todayLocalhistoryTrack.size() > 0;
    }


    /**
     * 从服务器加载指定日期的历史轨迹
     */
    private void getHistoryTrackFromServer(final String day) {
        String url = "http://server.example:8889/track/list.mo?watchId="
                + getWatch().getWatchId() + "&day=" + day + "&inChina=1";
        RequestParams request = new RequestParams(url);
        // onFinished runs after success, error or cancel, so it is the one place the pending flag
        // is cleared.
        x.http().post(request, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                LitePalHelper.clearOneDayLocalHistoryTrack(Long.valueOf(day), getWatch().getWatchId());
                ToastUtils.showShortToast(mBaseActivity, "onCancelled");
                hideWaitDialog();
            }

            @Override
            public void onFinished() {
                isLoadHistoryTrack = false;
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                hideWaitDialog();
                LogUtils.i(TAG, "历史轨迹加载成功！");
                try {
                    // An empty body clears the points in place and redraws only the fences.
                    if (response.equals("")) {
                        track.getPoint().clear();
                        resetAmap();
                    } else {
                        // The day's stored points are cleared before the reply is parsed, and
                        // track then becomes the parser's result, which may be null.
                        LitePalHelper.clearOneDayLocalHistoryTrack(Long.valueOf(day), getWatch().getWatchId());
                        JSONObject jsonObject = new JSONObject(response);
                        track = parseJsonUtils.parseHistoryTrackJson(mBaseActivity, jsonObject, Long.valueOf(day));
                        if (track != null && track.getPoint() != null && track.getPoint().size() != 0) {
                            // A track with points but a false status is not drawn, only a failure
                            // toast is shown.
                            if (track.getStatus()) {
                                setHisTrack(track);
                            } else {
                                ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_history_track_failture));
                            }
                            hideWaitDialog();
                        } else {
                            resetAmap();
                        }
                    }
                } catch (JSONException e) {
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_history_track_failture));
                } catch (TimeoutException e) {
                    LitePalHelper.clearOneDayLocalHistoryTrack(Long.valueOf(day), getWatch().getWatchId());
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_history_track_failture));
                } catch (AppException e) {
                    LitePalHelper.clearOneDayLocalHistoryTrack(Long.valueOf(day), getWatch().getWatchId());
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_history_track_failture));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The stored day is cleared, yet the points loaded into track before the request
                // are still drawn below.
                LitePalHelper.clearOneDayLocalHistoryTrack(Long.valueOf(day), getWatch().getWatchId());
                if (isNullLocalHistoryTrack(day))
                    ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_history_track_failture));
                setHisTrack(track);
                hideWaitDialog();
            }
        });

    }

    /**
     * Leaves an empty map with the fences, centring on them because initSafeZone sees an empty
     * track.
     */
    private void resetAmap() {
        if (mAap != null) {
            mAap.clear();
        }
        initSafeZone();
    }

    /**
     * 不是昨日或者本地轨迹为空时,进行提示
     */
    private boolean isNullLocalHistoryTrack(String day) {
        return !DateUtils.isYesterday(day) || track.getPoint().size() == 0;
    }


    /**
     * Clears the map and rebuilds markers and the polyline from the given track, converting each
     * stored point as it is drawn; a null map or track leaves everything as it was.
     */
    public void setHisTrack(Track track) {

        if (mAap != null && track != null) {
            //清空地图
            mAap.clear();
            markers.clear();
            polylines.clear();
            polylineOptions = new PolylineOptions();
            polylineOptions.visible(true);
            polylineOptions.width(lineWidth);
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.amap_polyline_img));
            int i = 0;

            for (Point point : track.getPoint()) {
                LatLng latLng = new LatLng(point.getLat(), point.getLon());
                latLng = MapUtils.earthToHuoXin(latLng);
                Point transPoint = new Point();
                transPoint.setLat(latLng.latitude);
                transPoint.setLon(latLng.longitude);
                LogUtils.i(TAG, "point.getLat():" + transPoint.getLat() + "point.getLon():" + transPoint.getLon());

                android.graphics.Point pointScreen = mAap.getProjection().toScreenLocation(new LatLng(transPoint.getLat(), transPoint.getLon()));
                // Whenever a point projects off screen the camera jumps there at zoom 15, so after
                // the loop the view is centred on the last such point.
                if (pointScreen.x < 0 || pointScreen.y < 0 || pointScreen.x > mScreenWidth || pointScreen.y > mScreenHight) {
                    mAap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(transPoint.getLat(), transPoint.getLon())).zoom(15).build()));
                }

                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(transPoint.getLat(), transPoint.getLon()));

                // The first point gets the start icon and the last the end icon; a one-point track
                // gets only the start icon, and middle dots are centred on their point.
                if (i == 0) {
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_start));
                } else if (i == track.getPoint().size() - 1) {
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_end));
                } else {
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.dot));
                    markerOption.anchor(0.5f, 0.5f);
                }
                markers.add(markerOption);

                // PolylineOptions.add returns the same options object, so every polylines entry is
                // the one line being built.
                polylines.add(polylineOptions.add(new LatLng(transPoint.getLat(), transPoint.getLon())));
                i++;
            }

            if (markers.size() > 0) {
                mAap.addMarkers(markers, true);
            }

            // Fences are redrawn after the markers because the clear above removed them.
            initSafeZone();
            if (polylineOptions.getPoints().size() > 0 ) {
                mVirtureRoad = mAap.addPolyline(polylineOptions);
            }

        }

    }

    /**
     * Draws every fence from mList in converted form; when the static day track is null or empty
     * the camera moves to each fence in turn at zoom 15, ending on the last one.
     */
    void initSafeZone() {
        Boolean isNullTrack = false;
        if (track == null || track.getPoint().size() == 0) {
            isNullTrack = true;
        }


        for (Fence fence : mList) {
            fence = EarthToHuoXin(fence);
            addMarkerOption(null, fence);
            if (isNullTrack) {
                mAap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(fence.getLat(), fence.getLon())).zoom(15)
                                .build()));
            }
        }
    }

    /**
     * The map fragment is told about resume and pause here as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.his_map);
        if (fragment != null && fragment instanceof SupportMapFragment) {
            fragment.onResume();
        }
    }


    /**
     * The camera zoom is cut to an int, e.g. 15.7 becomes 15, and MoveTask restores it when the
     * replay ends.
     */
    public void moveLooper() {
        int zoom = (int) mAap.getCameraPosition().zoom;
        new Thread(new MoveTask(zoom)).start();
    }

    /**
     * Walks the moving marker along mVirtureRoad on a background thread, sending camera moves to
     * the UI thread.
     */
    private class MoveTask implements Runnable {
        LatLng latLng = null;
        private int zoom;

        public MoveTask(int zoom) {
            this.zoom = zoom;
        }

        @Override
        public void run() {
            isMoving = true;
            // The points are read once for the count and again per segment; the camera target is
            // saved for the final restore.
            List<LatLng> latLngs = mVirtureRoad.getPoints();
            int len = latLngs.size();
            float perPixelOfCurrentzoom;
            perPixelOfCurrentzoom = mAap.getScalePerPixel();
            LatLng camera = mAap.getCameraPosition().target;
            // isMoving is checked only between segments, so clearing it in onPause stops the
            // replay after the current segment.
            for (int i = 0; i < len && isMoving; i++) {
                LatLng startPoint = mVirtureRoad.getPoints().get(i);
                LatLng endPoint = startPoint;
                if (i < len - 1)
                    endPoint = mVirtureRoad.getPoints().get(i + 1);
                mMoveMarker.setPosition(startPoint);
                // The last point has no next segment, so its heading is left unchanged.
                if (i != len - 1)
                    mMoveMarker.setRotateAngle((float) getAngle(startPoint, endPoint));
                double slope = getSlope(startPoint, endPoint);
                // 是否为反向（向下移动时为反向）
                boolean isReverse = (startPoint.latitude > endPoint.latitude);


                // Each segment is treated as a straight line, latitude = slope * longitude +
                // intercept, and stepped by latitude, with longitude solved back from it.
                double intercept = getInterception(slope, startPoint);
                // The step is subtracted from j, so it is negated when moving north; e.g. slope 1
                // and a scale of 2 per pixel give about 0.000141 degrees of latitude per step.
                double xMoveDistance = isReverse ? getXMoveDistance(slope, perPixelOfCurrentzoom) : -1 * getXMoveDistance(slope, perPixelOfCurrentzoom);
                // 水平线段（斜率为0）纬度不变，无法按纬度步进：标记直接跳到下一点
                for (double j = startPoint.latitude; slope != 0 && !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                    // A segment with equal longitudes (slope sentinel) keeps the start longitude
                    // and changes only latitude.
                    if (slope != Double.MAX_VALUE) {
                        latLng = new LatLng(j, (j - intercept) / slope);
                    } else {
                        latLng = new LatLng(j, startPoint.longitude);
                    }

                    mMoveMarker.setPosition(latLng);


                    // If the marker leaves the screen the camera recentres on it at the current
                    // zoom; the runnable reads the latLng field when it runs, so it may use a
                    // later step.
                    android.graphics.Point pointScreen = mAap.getProjection().toScreenLocation(latLng);
                    if (pointScreen.x < 0 || pointScreen.y < 0 || pointScreen.x > mScreenWidth || pointScreen.y > mScreenHight) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                        .target(latLng).zoom(mAap.getCameraPosition().zoom).build()));
                            }
                        });
                    }

                    try {
                        Thread.sleep(TIME_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After the last segment, or after isMoving is cleared, the camera goes back to the
            // saved target and integer zoom and both flags are cleared.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAap.moveCamera(CameraUpdateFactory
                            .newCameraPosition(new CameraPosition.Builder()
                                    .target(camera).zoom(zoom).build()));
                }
            });
            isPlayingTrack = false;
            isMoving = false;
        }
    }

    /**
     * Heading for the marker in degrees: 0 for due north and 180 for due south on equal
     * longitudes; otherwise atan(slope) in degrees minus 90, plus 180 when the latitude change and
     * slope have opposite signs, which happens when moving west. Example: north-east at slope 1
     * gives 45 - 90 = -45, south-west at slope 1 gives 45 + 180 - 90 = 135.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        return 180 * (radio / Math.PI) + deltAngle - 90;

    }

    /**
     * Equal longitudes, including two identical points, return Double.MAX_VALUE as a sentinel that
     * getAngle, getXMoveDistance and MoveTask test for.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));

    }

    /**
     * Scales DISTANCE by the per-pixel size and by the slope's sine, |slope| / sqrt(1 + slope
     * squared); with the sentinel the full scaled step is used, e.g. 2 per pixel gives 0.0002. The
     * result is never negative, and MoveTask picks the sign.
     */
    private double getXMoveDistance(double slope, float distancePerPixel) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE * distancePerPixel;
        }
        return Math.abs((distancePerPixel * DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * The constant b of latitude = slope * longitude + b; e.g. point (lat 30, lon 120) with slope
     * 0.5 gives 30 - 60 = -30.
     */
    private double getInterception(double slope, LatLng point) {

        return point.latitude - slope * point.longitude;

    }

    /**
     * Clearing isMoving ends a running MoveTask at its next segment check, and isPlayingTrack is
     * reset so playback can start again.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPlayingTrack = false;
        isMoving = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.his_map);
        if (fragment != null && fragment instanceof SupportMapFragment) {
            fragment.onPause();
        }
    }

    /**
     * Listeners are detached and overlays cleared before the activity goes away; nothing is done
     * if the map never existed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAap == null) {
            return;
        }
        mAap.setOnMapLoadedListener(null);
        mAap.setOnCameraChangeListener(null);
        mAap.setOnMarkerClickListener(null);
        mAap.setInfoWindowAdapter(null);
        mAap.setOnInfoWindowClickListener(null);
        mAap.setOnMapClickListener(null);
        mAap.clear();
    }

    /**
     * Adds a fence marker with the default marker at hue 210, centred and titled with the fence
     * name, plus a circle of the fence radius in metres; the first argument is not read. mCircle
     * keeps only the circle added last.
     */
    public MarkerOptions addMarkerOption(BitmapDescriptor bitmapDescriptor, Fence fence) {
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(fence.getLat(), fence.getLon());
        markerOptions.position(latLng);

        //天蓝色的默认标记
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));


        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.title(fence.getName());
        Marker marker = mAap.addMarker(markerOptions);
        marker.setTitle(fence.getName());
        marker.showInfoWindow();

        mCircle = mAap.addCircle(new CircleOptions().
                center(latLng).
                radius(fence.getRadius()).
                strokeColor(getResources().getColor(R.color.safe_zone_circle_stroke_color)).
                fillColor(getResources().getColor(R.color.safe_zone_circle_fill_color)).
                strokeWidth(2).
                visible(true));

        return markerOptions;

    }


    /**
     * Loads the picked day from the calendar header, but only for Calendar payloads and only when
     * no replay is moving.
     */
    class MyCalendarClickListener implements ICalendar {
        TimeHelperActivity activity;

        MyCalendarClickListener(TimeHelperActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCalendarclick(Object obj) {

            if (obj != null) {
                if (obj instanceof Calendar) {
                    Date time = ((Calendar) obj).getTime();
                    if (isMoving) {
                        ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_track_running));
                    } else {
                        isPlayingTrack = false;
                        activity.handlerHisTrack(time);
                    }
                }
            }
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Reads the logged-in watch from local storage on every call.
     */
    public Watch getWatch() {
        return LitePalHelper.getCurLoginWatch();
    }

    /**
     * Needs the day track to have at least two points and both fences known; the school-to-home
     * leg is then drawn over the day track and replayed.
     */
    public void goBackHome() {
        if (isMoving) {
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_track_running));
        } else if (track != null && track.getPoint() != null && track.getPoint().size() > 1) {
            if (mHomeFence == null || mSchoolFence == null) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_track_tip_no_fence));
            } else {
                if (calcSchool2HomeTrack()) {
                    isPlayingTrack = false;
                    setHisTrack(mSchool2HomeTrack);
                    playHistoryTrack();
                }
            }
        } else {
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_track_tip_no_track));
        }

    }

    /**
     * Same checks as goBackHome, then draws and replays the home-to-school leg; if no leg is
     * found, calcHome2SchoolTrack shows a toast and the map is left unchanged.
     */
    public void goSchool() {
        if (isMoving) {
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.toast_track_running));
        } else if (track != null && track.getPoint() != null && track.getPoint().size() > 1) {
            if (mHomeFence == null || mSchoolFence == null) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_track_tip_no_fence));
            } else {
                if (calcHome2SchoolTrack()) {
                    isPlayingTrack = false;
                    setHisTrack(mHome2SchoolTrack);
                    playHistoryTrack();
                }
            }
        } else {
            ToastUtils.showShortToast(mBaseActivity, getString(R.string.timehelper_track_tip_no_track));
        }

    }
}
