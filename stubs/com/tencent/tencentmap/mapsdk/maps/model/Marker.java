// Stand-in for the Tencent vector map SDK's Marker: an image view kept at its position on the plain map view.
// Harness hook: performClick() taps it as a finger would (the map's marker click listener runs).
package com.tencent.tencentmap.mapsdk.maps.model;

import android.view.View;
import android.widget.ImageView;

import com.tencent.standin.PlainMapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import java.util.Map;

public class Marker {
    private final TencentMap mMap;
    private final PlainMapView mMapView;
    private final Map<View, Marker> mRegistry;
    private final ImageView mView;
    private final LatLng mPosition;
    private float mZIndex;
    private ScaleAnimation mAnimation;

    /** Made by TencentMap.addMarker: places the marker's view and enters it in the map's registry. */
    public Marker(MarkerOptions options, TencentMap map, PlainMapView mapView, Map<View, Marker> registry) {
        mMap = map;
        mMapView = mapView;
        mRegistry = registry;
        mPosition = options.position;
        mZIndex = options.zIndex;
        mView = new ImageView(mapView.getContext());
        if (options.icon != null) options.icon.showIn(mView);
        registry.put(mView, this);
        mapView.place(mView, mPosition.latitude, mPosition.longitude, options.anchorU, options.anchorV, null);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        icon.showIn(mView);
    }

    public void setAlpha(float alpha) {
        mView.setAlpha(alpha);
    }

    /**
     * Only recorded: the marker's view is never restacked, so unlike the real SDK the z-index does
     * not decide which marker draws on top.
     */
    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setAnimation(ScaleAnimation animation) {
        mAnimation = animation;
    }

    public void startAnimation() {
        if (mAnimation != null) mView.startAnimation(mAnimation.animation);
    }

    public void remove() {
        if (mRegistry.remove(mView) != null) mMapView.unplace(mView);
    }

    /** True while the marker is on the map (not removed). */
    public boolean isOnMap() {
        return mRegistry.containsKey(mView);
    }

    /** Harness hook: a tap on this marker; returns whether the click listener consumed it. */
    public boolean performClick() {
        return isOnMap() && mMap.clickMarker(this);
    }
}
