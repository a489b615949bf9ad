// Stand-in for the Tencent raster map SDK's BitmapDescriptor: a marker image given by drawable id.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
