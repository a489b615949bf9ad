// Stand-in for the Tencent vector map SDK's MarkerOptions: what a new marker starts with.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {
    final LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;
    float zIndex;
    boolean draggable;
    boolean infoWindowEnable = true;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Stored but never read, so markers in this stub cannot be dragged, unlike the real SDK.
     */
    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        return this;
    }
}
