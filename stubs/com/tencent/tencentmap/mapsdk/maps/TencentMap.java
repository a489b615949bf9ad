// Stand-in for the Tencent vector map SDK's TencentMap: camera, markers, circles and listeners of a plain
// map view. Camera moves (animateCamera, a drag on the view) report to the camera listener on the main looper.
// Harness hooks: getMarkers(), Marker.performClick(), MapView.drag(dx, dy); a tap on the view off any
// marker reaches the map click listener.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Canvas;
import android.view.View;

import com.tencent.standin.PlainMapView;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TencentMap {
    private static final long DEFAULT_DURATION = 500;
    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Map<View, Marker> mMarkers = new LinkedHashMap<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private OnMapLoadedCallback mLoadedCallback;
    private boolean mLoaded;
    private OnMapClickListener mMapClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;

    TencentMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Tilt and bearing are always 0 here because this view neither tilts nor rotates, whereas the
     * real SDK reports the camera's actual tilt and bearing.
     */
    public CameraPosition getCameraPosition() {
        PlainMapView.Camera camera = mView.camera();
        return new CameraPosition(new LatLng(camera.lat, camera.lng), camera.zoom, 0, 0);
    }

    public Projection getProjection() {
        return new Projection(mView.camera());
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_DURATION, null);
    }

    public void animateCamera(CameraUpdate update, long duration, final CancelableCallback callback) {
        CameraPosition to = update.apply(mView.camera());
        // Only the target and zoom reach the view, so any tilt or bearing in the update is
        // dropped, unlike the real SDK.
        mView.moveCamera(to.target.latitude, to.target.longitude, to.zoom, duration,
                callback == null ? null : new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                },
                callback == null ? null : new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel();
                    }
                });
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, this, mView, mMarkers);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, mView, mCircles);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        sized();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** Harness hook: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers.values());
    }

    /** Runs a marker tap: the click listener decides; nothing else happens (no info windows here). */
    public boolean clickMarker(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** The map counts as loaded once its view has a size; the callback then runs on the main looper. */
    void sized() {
        final OnMapLoadedCallback callback = mLoadedCallback;
        if (!mLoaded && callback != null && mView.getWidth() > 0 && mView.getHeight() > 0) {
            mLoaded = true;
            mView.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    void cameraMoved(boolean finished) {
        OnCameraChangeListener listener = mCameraChangeListener;
        if (listener == null) return;
        if (finished) listener.onCameraChangeFinished(getCameraPosition());
        else listener.onCameraChange(getCameraPosition());
    }

    void tapped(float x, float y) {
        Marker marker = mMarkers.get(mView.placedAt(x, y, mMarkers));
        if (marker != null) {
            marker.performClick();
        } else if (mMapClickListener != null) {
            double[] p = mView.camera().fromScreen(x, y);
            mMapClickListener.onMapClick(new LatLng(p[0], p[1]));
        }
    }

    void drawCircles(Canvas canvas) {
        for (Circle circle : mCircles) circle.draw(canvas);
    }

    void destroy() {
        mMarkers.clear();
        mCircles.clear();
        mLoadedCallback = null;
        mMapClickListener = null;
        mCameraChangeListener = null;
        mMarkerClickListener = null;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
