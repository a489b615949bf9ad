// Stand-in for the Tencent vector map SDK's Circle: kept by the map and drawn on the plain map view.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.tencent.standin.PlainMapView;

import java.util.List;

public class Circle {
    private final CircleOptions mOptions;
    private final PlainMapView mMapView;
    private final List<Circle> mRegistry;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Made by TencentMap.addCircle: enters the circle in the map's list. */
    public Circle(CircleOptions options, PlainMapView mapView, List<Circle> registry) {
        mOptions = options;
        mMapView = mapView;
        mRegistry = registry;
        registry.add(this);
        mapView.invalidate();
    }

    public void setRadius(double radius) {
        mOptions.radius = radius;
        mMapView.invalidate();
    }

    public void setFillColor(int color) {
        mOptions.fillColor = color;
        mMapView.invalidate();
    }

    public void remove() {
        mRegistry.remove(this);
        mMapView.invalidate();
    }

    /** Draws the fill and stroke, the radius turned from metres into pixels at the camera's zoom. */
    public void draw(Canvas canvas) {
        // The options' zIndex is never read, so circles draw in the order they were added to the
        // map's list rather than by z-index as in the real SDK.
        PlainMapView.Camera camera = mMapView.camera();
        Point p = camera.toScreen(mOptions.center.latitude, mOptions.center.longitude);
        float r = (float) (mOptions.radius / camera.metersPerPixel(mOptions.center.latitude));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mOptions.fillColor);
        canvas.drawCircle(p.x, p.y, r, mPaint);
        if (mOptions.strokeWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mOptions.strokeWidth);
            mPaint.setColor(mOptions.strokeColor);
            canvas.drawCircle(p.x, p.y, r, mPaint);
        }
    }
}
