// Stand-in for the Tencent raster map SDK's MapView: a plain view (no tiles) holding one TencentMap; markers
// and info windows are its child views at their projected points.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.standin.PlainMapView;

public class MapView extends PlainMapView {
    private final TencentMap mMap = new TencentMap(this);
    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection = new Projection();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs, 3, 19);
    }

    public TencentMap getMap() {
        return mMap;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Projection getProjection() {
        return mProjection;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap.destroy();
    }

    @Override
    protected boolean canScroll() {
        return true;
    }

    @Override
    protected void onCameraMoved(boolean finished) {
        mMap.cameraMoved(finished);
    }

    @Override
    protected void onTap(float x, float y) {
        mMap.tapped(x, y);
    }
}
