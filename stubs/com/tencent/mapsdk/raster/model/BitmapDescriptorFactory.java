// Stand-in for the Tencent raster map SDK's BitmapDescriptorFactory.
package com.tencent.mapsdk.raster.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
