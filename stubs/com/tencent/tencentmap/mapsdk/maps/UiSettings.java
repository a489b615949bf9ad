// Stand-in for the Tencent vector map SDK's UiSettings: the map's controls and gestures as set.
// The plain map view pans only while scroll gestures are on.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    boolean compass = true, myLocationButton, zoomControls = true, scaleView = true;
    boolean rotateGestures = true, tiltGestures = true, zoomGestures = true, scrollGestures = true;
    int scaleViewPosition;

    /**
     * Unlike the real SDK, no compass, zoom buttons, location button or scale view is drawn here,
     * whatever these flags hold.
     */
    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }

    public void showScaleView(boolean show) { scaleView = show; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public boolean isScrollGesturesEnabled() { return scrollGestures; }

    public void setScaleViewPosition(int position) { scaleViewPosition = position; }
}
