// Stand-in for the Tencent vector map SDK's VisibleRegion: the view's bottom corners and its bounds.
package com.tencent.tencentmap.mapsdk.maps.model;

public class VisibleRegion {
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.latLngBounds = latLngBounds;
    }
}
