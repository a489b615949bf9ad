// Stand-in for the Tencent vector map SDK's MapView: a plain view (no renderer) holding one TencentMap.
// It draws a blank ground, the map's circles, and the markers as image views at their projected points.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.tencent.standin.PlainMapView;

public class MapView extends PlainMapView {
    private final TencentMap mMap = new TencentMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs, 3, 20);
    }

    public TencentMap getMap() {
        return mMap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap.destroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.sized();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mMap.drawCircles(canvas);
    }

    @Override
    protected boolean canScroll() {
        return mMap.getUiSettings().isScrollGesturesEnabled();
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
