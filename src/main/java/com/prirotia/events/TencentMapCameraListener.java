/*
 * Shared singleton that, once given a map view, enabled and given a callback, judges each finished
 * camera move and reports it with a valid flag. A move is valid when the zoom is above 10 and
 * differs from the last recorded zoom by more than 0.5. Failing that, it is valid when the centre
 * lies farther than getRadius() from the last recorded position. The current zoom also sets the
 * values of getRadius and getMaxDistance.
 */
package com.prirotia.events;

import android.util.Log;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.Projection;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class TencentMapCameraListener implements TencentMap.OnMapCameraChangeListener {

    private MapView mMapView;
    public static final int DISTANCE_BASE = 50;
    public static final float DISTANCE_PER = 9.009009e-06F;
    public static final int DISTANCE_NUM = 2;
    public static final int ZOOM_MIN = 11;
    public static final int ZOOM_MAX = 19;
    public static final int DEFAULT_ZOOM_LEVEL = 15;

    private OnCameraChangedCallback mValidZoomCallback;
    private double mLastLatitude;
    private double mLastLongitude;
    private float mLastZoomLevel;
    private float mCurZoomLevel;
    private boolean mEnable = false;

    private static TencentMapCameraListener mMapCameraListener;

    private TencentMapCameraListener() {
    }

    public static TencentMapCameraListener getInstance() {
        if (mMapCameraListener == null) {
            synchronized (TencentMapCameraListener.class) {
                if (mMapCameraListener == null)
                    mMapCameraListener = new TencentMapCameraListener();
            }
        }
        return mMapCameraListener;
    }

    public void setMapView(MapView mapView) {
        mMapView = mapView;
        initZoom();
        mMapView.getMap().setOnMapCameraChangeListener(this);
    }

    /**
     * Lets go of the map view and the callback when the screen of that map is destroyed, so this
     * shared listener does not keep the closed screen. A map set since then is kept.
     */
    public void release(MapView mapView) {
        if (mMapView == mapView) {
            mMapView = null;
            // Clearing the callback also makes onCameraChangeFinish return before it would use the
            // now-null map view.
            mValidZoomCallback = null;
        }
    }

    public void initZoom() {
        mMapView.getMap().setZoom(DEFAULT_ZOOM_LEVEL);
        mLastZoomLevel = DEFAULT_ZOOM_LEVEL;
        mCurZoomLevel = DEFAULT_ZOOM_LEVEL;
    }

    /**
     * Seeds the position that moves are measured from; until this is called, that position is (0,
     * 0).
     */
    public void setLastPosition(double latitude, double longitude) {
        mLastLatitude = latitude;
        mLastLongitude = longitude;
    }

    public void setOnValidZoomCallback(OnCameraChangedCallback callback) {
        mValidZoomCallback = callback;
    }

    public float getMaxDistance() {
        // Twice the radius scaled by DISTANCE_PER, capped at 0.2. At zoom 15, 2 x 1600 x
        // DISTANCE_PER is about 0.0288. At zoom 11 the product is about 0.461, so 0.2 is returned.
        float maxDistance = 2 * getRadius() * DISTANCE_PER;
        Log.i("k", "maxDistance:"+maxDistance);
        return Math.min(maxDistance, 0.2f);
    }

    public float getZoomLevel() {
        return mCurZoomLevel;
    }

    public float getRadius() {
        // Doubles for each level below 19: zoom 19 gives 100, zoom 15 gives 1600 and zoom 11 gives
        // 25600.
        float distance = 100.0F * (float) Math.pow(DISTANCE_NUM, ZOOM_MAX - mCurZoomLevel);
        Log.i("k", "Radius:"+distance);
        return 1.f * distance;
    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Returning here leaves the current zoom unchanged, so getRadius keeps the last level seen
        // while enabled.
        if (mValidZoomCallback == null || !mEnable) {
            return;
        }
        boolean isValid = false;
        mCurZoomLevel = position.getZoom();
        LatLng latlng = position.getTarget();
        // The zoom test comes first. With a last zoom of 15, finishing at 14 is valid and records
        // 14, while 15.4 falls through to the distance test. Only this branch updates the last
        // zoom, and only the other branch updates the last position.
        if (mCurZoomLevel > 10.0F && Math.abs(mLastZoomLevel - mCurZoomLevel) > 0.5) {
            mLastZoomLevel = mCurZoomLevel;
            isValid = true;
        }else{
            LatLng lastLatLng = new LatLng(mLastLatitude,mLastLongitude);
            Projection proj=mMapView.getProjection();
            double distance = proj.distanceBetween(lastLatLng, latlng);
            // Uses the radius for the zoom just read; at level 15, for example, a move farther
            // than 1600 is valid.
            if (distance > getRadius()) {
                mLastLatitude = latlng.getLatitude();
                mLastLongitude = latlng.getLongitude();
                isValid = true;
            }
        }
        Log.i("onCameraChanged", isValid + "|"+latlng + "|" +mCurZoomLevel);
        mValidZoomCallback.onCameraChanged(isValid, latlng,mCurZoomLevel);
    }

    public void zoomIn(){
        mMapView.getMap().zoomIn();
        // Reads the level back into both fields, so a later finished move at that level differs by
        // 0 and fails the zoom test.
        mLastZoomLevel = mMapView.getMap().getZoomLevel();
        mCurZoomLevel = mLastZoomLevel;
        Log.i("zoomIn", mCurZoomLevel+ "");
    }

    public boolean isCanZoomIn(){
        return mCurZoomLevel<ZOOM_MAX;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public interface OnCameraChangedCallback {
        void onCameraChanged(boolean isValidZoom, LatLng latLng, float zoomLevel);
    }
}
