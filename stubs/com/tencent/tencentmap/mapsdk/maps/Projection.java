// Stand-in for the Tencent vector map SDK's Projection: the linear projection of the camera at the time it was taken.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.standin.PlainMapView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public class Projection {
    private final PlainMapView.Camera mCamera;

    Projection(PlainMapView.Camera camera) {
        mCamera = camera;
    }

    public Point toScreenLocation(LatLng latLng) {
        return mCamera.toScreen(latLng.latitude, latLng.longitude);
    }

    public LatLng fromScreenLocation(Point point) {
        double[] p = mCamera.fromScreen(point.x, point.y);
        return new LatLng(p[0], p[1]);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, mCamera.height));
        LatLng farRight = fromScreenLocation(new Point(mCamera.width, 0));
        return new VisibleRegion(nearLeft, fromScreenLocation(new Point(mCamera.width, mCamera.height)),
                new LatLngBounds(nearLeft, farRight));
    }

    public double metersPerPixel(double latitude) {
        return mCamera.metersPerPixel(latitude);
    }
}
