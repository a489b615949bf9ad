// Stand-in for the Tencent raster map SDK's TencentMap: camera, markers with info windows, and listeners of a
// plain map view. Camera moves (animateTo, setZoom, zoomIn, zoomToSpan, a drag on the view) report to the camera
// listener on the main looper. Harness hooks: getMarkers(), Marker.performClick(), MapView.drag(dx, dy).
package com.tencent.tencentmap.mapsdk.map;

import android.view.View;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.standin.PlainMapView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TencentMap {
    private static final long ANIMATE_DURATION = 500;
    private final MapView mView;
    private final Map<View, Marker> mMarkers = new LinkedHashMap<>();
    private boolean mSatellite;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapCameraChangeListener mCameraChangeListener;

    TencentMap(MapView view) {
        mView = view;
    }

    /**
     * The flag is only stored: this stub draws no map tiles, so unlike the real SDK nothing ever
     * switches to satellite imagery.
     */
    public void setSatelliteEnabled(boolean enabled) {
        mSatellite = enabled;
    }

    public LatLng getMapCenter() {
        PlainMapView.Camera camera = mView.camera();
        return new LatLng(camera.lat, camera.lng);
    }

    public int getZoomLevel() {
        return (int) mView.camera().zoom;
    }

    public void setZoom(int zoom) {
        PlainMapView.Camera camera = mView.camera();
        mView.moveCamera(camera.lat, camera.lng, zoom, 0, null, null);
    }

    public void zoomIn() {
        setZoom(getZoomLevel() + 1);
    }

    /** Zooms to the largest whole level at which the spans (degrees) fit in the view. */
    public void zoomToSpan(double latSpan, double lngSpan) {
        setZoom((int) Math.floor(mView.camera().fitZoom(latSpan, lngSpan, 0)));
    }

    public void animateTo(LatLng target) {
        mView.moveCamera(target.getLatitude(), target.getLongitude(), mView.camera().zoom, ANIMATE_DURATION, null, null);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, this, mView, mMarkers);
    }

    /** Removes every marker (and its info window). */
    public void clearAllOverlays() {
        for (Marker marker : getMarkers()) marker.remove();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /** Harness hook: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers.values());
    }

    /** Runs a marker tap: unless the click listener consumes it, the marker shows its info window. */
    public boolean clickMarker(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) return true;
        marker.showInfoWindow();
        return false;
    }

    void cameraMoved(boolean finished) {
        OnMapCameraChangeListener listener = mCameraChangeListener;
        if (listener == null) return;
        PlainMapView.Camera camera = mView.camera();
        CameraPosition position = new CameraPosition(new LatLng(camera.lat, camera.lng), camera.zoom);
        if (finished) listener.onCameraChangeFinish(position);
        else listener.onCameraChange(position);
    }

    void tapped(float x, float y) {
        Marker marker = mMarkers.get(mView.placedAt(x, y, mMarkers));
        if (marker != null) marker.performClick();
    }

    void destroy() {
        mMarkers.clear();
        mInfoWindowAdapter = null;
        mMarkerClickListener = null;
        mCameraChangeListener = null;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        void onInfoWindowDettached(Marker marker, View view);
    }

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
