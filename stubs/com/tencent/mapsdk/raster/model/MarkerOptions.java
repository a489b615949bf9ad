// Stand-in for the Tencent raster map SDK's MarkerOptions: what a new marker starts with.
package com.tencent.mapsdk.raster.model;

import android.view.View;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    View markerView;
    String title;
    float anchorU = 0.5f, anchorV = 1f;
    /**
     * Stored but never read, so markers here cannot be dragged, unlike real draggable ones.
     */
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions markerView(View view) {
        markerView = view;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
