// Stand-in for the Tencent vector map SDK's CameraUpdate: a camera target and zoom, or bounds to fit.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.standin.PlainMapView;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The camera this update leads to from the present one. */
    CameraPosition apply(PlainMapView.Camera camera) {
        if (mBounds == null) return mPosition;
        LatLng sw = mBounds.southwest, ne = mBounds.northeast;
        return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2),
                camera.fitZoom(ne.latitude - sw.latitude, ne.longitude - sw.longitude, mPadding), 0, 0);
    }
}
