// Stand-in for the Tencent raster map SDK's CameraPosition: target and zoom of the camera.
package com.tencent.mapsdk.raster.model;

public class CameraPosition {
    private final LatLng mTarget;
    private final float mZoom;

    public CameraPosition(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    public LatLng getTarget() {
        return mTarget;
    }

    public float getZoom() {
        return mZoom;
    }
}
