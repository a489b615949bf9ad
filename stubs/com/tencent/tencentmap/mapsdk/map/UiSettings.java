// Stand-in for the Tencent raster map SDK's UiSettings: scale control and logo position as set.
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {
    boolean scaleControls = true;
    int logoPosition;

    /**
     * Only stored; unlike the real SDK, no scale control is drawn or hidden.
     */
    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
