/*
 * Stand-in for the AMap SDK's AMap: the map SupportMapFragment.getMap() gives. It keeps
 * its markers, lines, circles and camera in memory; moves apply at once (from any thread) and the camera
 * callbacks follow on the main thread; the map reports loaded once its view is attached to a window; a
 * tap on the view reaches the touch and click listeners. Projection and scale: see Projection.
 * Stand-in only (no SDK counterpart), for tests: getPolylines(), getCircles(), performMarkerClick(Marker).
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    private final List<Circle> circles = new CopyOnWriteArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The SDK's first camera: Beijing, zoom 10. */
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private View view;
    private boolean loaded;
    private float downX;
    private float downY;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;

    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap() {
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        final CameraPosition moved = camera;
        onMain(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                    listener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    public Projection getProjection() {
        View v = view;
        return new Projection(camera, v == null ? 0 : v.getWidth(), v == null ? 0 : v.getHeight());
    }

    /** Metres per screen pixel at the camera's target (Web Mercator, 256-pixel tiles). */
    public float getScalePerPixel() {
        CameraPosition c = camera;
        return (float) (156543.03 * Math.cos(Math.toRadians(c.target.latitude)) / Math.pow(2, c.zoom));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** With moveToCenter the camera moves to the middle of the markers, keeping its zoom. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (MarkerOptions option : options) {
            added.add(addMarker(option));
            LatLng p = option.getPosition();
            if (p != null) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLon = Math.min(minLon, p.longitude);
                maxLon = Math.max(maxLon, p.longitude);
            }
        }
        if (moveToCenter && minLat <= maxLat) {
            LatLng middle = new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2);
            moveCamera(new CameraUpdate(new CameraPosition(middle, camera.zoom)));
        }
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    /** Takes every marker, line and circle off the map. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /** The markers on the map (the stand-in does not leave out those beyond the view). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public List<Circle> getCircles() {
        return new ArrayList<Circle>(circles);
    }

    /** A tap on the marker: its listener hears it; unless the listener consumes it the info window shows. */
    public void performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener == null || !listener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** SupportMapFragment's view; the map reports loaded once, after the view is first attached. */
    void attach(View mapView) {
        view = mapView;
        if (!loaded) {
            loaded = true;
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    OnMapLoadedListener listener = mapLoadedListener;
                    if (listener != null) {
                        listener.onMapLoaded();
                    }
                }
            });
        }
    }

    void detach(View mapView) {
        if (view == mapView) {
            view = null;
        }
    }

    /** Touches on the map view; a tap (down and up at about one place) is a click on the map there. */
    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mapClickListener != null
                && Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(
                    new Point(Math.round(event.getX()), Math.round(event.getY()))));
        }
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
