/*
 * Shared touch listener for a map view that reports the map centre when a drag ends far from a
 * stored position. A touch-down starts a valid drag only if more than a second has passed since
 * the previous touch-down. On touch-up, if a callback is set, it receives the centre when that
 * centre is at least 3000 from the last latitude and longitude. The map view and positive last
 * coordinates must be set first, or touch-up does nothing.
 */
package com.prirotia.events;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.Projection;

public class TencentMapDragListener implements View.OnTouchListener {

    private static TencentMapDragListener mMapDragListener;
    private MapView mMapView;
    private long mLastDragTimeMillis;
    private boolean mIsValidDrag;
    private OnValidDragCallback mValidDragCallback;

    private double mLastLatitude;
    private double mLastLongitude;

    private TencentMapDragListener() {
    }

    public static TencentMapDragListener getInstance() {
        if (mMapDragListener == null) {
            synchronized (NetworkDetector.class) {
                if (mMapDragListener == null)
                    mMapDragListener = new TencentMapDragListener();
            }
        }
        return mMapDragListener;
    }

    public void setTencentMapView(MapView mapView) {
        mMapView = mapView;
    }

    public void setLastLatitude(double latitude) {
        mLastLatitude = latitude;
    }

    public void setLastLongitude(double longitude) {
        mLastLongitude = longitude;
    }

    public void setValidDragCallback(OnValidDragCallback callback) {
        mValidDragCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Every down resets the timer. With downs at 0 ms and 800 ms, the second is
                // invalid; a down at 2000 ms is valid again.
                mIsValidDrag = System.currentTimeMillis() - mLastDragTimeMillis > 1000;
                mLastDragTimeMillis = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                // Coordinates that are not positive count as unset, since both fields start at 0.
                if (!mIsValidDrag || mLastLatitude <= 0 || mLastLongitude <= 0 || mMapView == null) {
                    break;
                }
                LatLng lastLatLng = new LatLng(mLastLatitude, mLastLongitude);
                LatLng latlng = mMapView.getMap().getMapCenter();
                Projection proj=mMapView.getProjection();
                double distance = proj.distanceBetween(lastLatLng, latlng);
                Log.i("OnValidDragCallback", "distance:"+distance);
                if (distance >= 3000 && mValidDragCallback != null) {
                    mValidDragCallback.onValidDragCallback(latlng.getLatitude(), latlng.getLongitude());
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the map still handles the drag itself.
        return false;
    }

    public interface OnValidDragCallback {
        void onValidDragCallback(double latitude, double longitude);
    }
}
