// Stand-in for the Tencent raster map SDK's Marker: its view (the marker view, or an image of its icon) kept at
// its position on the plain map view, with an info window from the map's InfoWindowAdapter placed above it.
// Harness hooks: performClick() taps the marker; getInfoWindowView() is the info window shown, or null.
package com.tencent.mapsdk.raster.model;

import android.view.View;
import android.widget.ImageView;

import com.tencent.standin.PlainMapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.Map;

public class Marker {
    private final TencentMap mMap;
    private final PlainMapView mMapView;
    private final Map<View, Marker> mRegistry;
    private final View mView;
    private final LatLng mPosition;
    private final String mTitle;
    private View mInfoWindow;
    private int mShowAnimation, mHideAnimation;

    /** Made by TencentMap.addMarker: places the marker's view and enters it in the map's registry. */
    public Marker(MarkerOptions options, TencentMap map, PlainMapView mapView, Map<View, Marker> registry) {
        mMap = map;
        mMapView = mapView;
        mRegistry = registry;
        mPosition = options.position;
        mTitle = options.title;
        if (options.markerView != null) {
            mView = options.markerView;
        } else {
            ImageView image = new ImageView(mapView.getContext());
            if (options.icon != null) image.setImageResource(options.icon.resId);
            mView = image;
        }
        registry.put(mView, this);
        mapView.place(mView, mPosition.getLatitude(), mPosition.getLongitude(), options.anchorU, options.anchorV, null);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The animation ids are stored but never played, so the info window appears and goes at once,
     * unlike the real marker, which animates it.
     */
    public void setInfoWindowShowAnimation(int animationId) {
        mShowAnimation = animationId;
    }

    public void setInfoWindowHideAnimation(int animationId) {
        mHideAnimation = animationId;
    }

    public void showInfoWindow() {
        hideInfoWindow();
        TencentMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
        // With no adapter no window appears, where the real marker falls back to a default window
        // showing its title.
        mInfoWindow = adapter == null || !isOnMap() ? null : adapter.getInfoWindow(this);
        if (mInfoWindow != null) {
            mMapView.place(mInfoWindow, mPosition.getLatitude(), mPosition.getLongitude(), 0.5f, 1f, mView);
        }
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            View window = mInfoWindow;
            mInfoWindow = null;
            mMapView.unplace(window);
            TencentMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
            if (adapter != null) adapter.onInfoWindowDettached(this, window);
        }
    }

    public View getInfoWindowView() {
        return mInfoWindow;
    }

    public void remove() {
        hideInfoWindow();
        if (mRegistry.remove(mView) != null) mMapView.unplace(mView);
    }

    public boolean isOnMap() {
        return mRegistry.containsKey(mView);
    }

    /** Harness hook: a tap on this marker; returns whether the click listener consumed it. */
    public boolean performClick() {
        return isOnMap() && mMap.clickMarker(this);
    }
}
