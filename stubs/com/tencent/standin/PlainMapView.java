// Stand-in: common base of the two Tencent map view stand-ins (vector maps.MapView, raster map.MapView).
// A plain view, no renderer: it keeps the camera (target, zoom), places overlay views (markers, info
// windows) at their projected points with a linear projection, pans on a one-finger drag and tells a
// tap from a drag. Camera moves report to the subclass asynchronously on the main looper.
package com.tencent.standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PlainMapView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<View, Place> mPlaces = new LinkedHashMap<>();
    private final float mMinZoom, mMaxZoom;
    private double mLat = 39.9087, mLng = 116.3975;
    private float mZoom = 10;
    private Runnable mPending, mPendingCancel;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragged;

    protected PlainMapView(Context context, AttributeSet attrs, float minZoom, float maxZoom) {
        super(context, attrs);
        mMinZoom = minZoom;
        mMaxZoom = maxZoom;
        setWillNotDraw(false);
    }

    /** The view size, or the screen size while the view is not laid out yet. */
    public int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** The camera now, with the view size: the linear projection between coordinates and pixels. */
    public Camera camera() {
        return new Camera(mLat, mLng, mZoom, mapWidth(), mapHeight());
    }

    public static class Camera {
        public final double lat, lng;
        public final float zoom;
        public final int width, height;
        private final double mScale;

        Camera(double lat, double lng, float zoom, int width, int height) {
            this.lat = lat;
            this.lng = lng;
            this.zoom = zoom;
            this.width = width;
            this.height = height;
            // 256 px span the 360 degrees at zoom 0
            mScale = 256 * Math.pow(2, zoom) / 360;
        }

        /**
         * Both axes use the same degrees-to-pixels scale. East-west spacing therefore matches the
         * Web Mercator maps the real views draw: at zoom 10 and latitude 31.23 that is about 131 m
         * a pixel, as metersPerPixel gives. North-south spacing is not stretched by
         * 1/cos(latitude), so at that latitude the stub puts points about 15% closer together than
         * a real map would.
         */
        public Point toScreen(double latitude, double longitude) {
            return new Point((int) Math.round(width / 2.0 + (longitude - lng) * mScale),
                    (int) Math.round(height / 2.0 - (latitude - lat) * mScale));
        }

        /** {latitude, longitude} under a screen point. */
        public double[] fromScreen(double x, double y) {
            return new double[]{lat - (y - height / 2.0) / mScale, lng + (x - width / 2.0) / mScale};
        }

        /** Metres a pixel spans east-west at a latitude. */
        public double metersPerPixel(double latitude) {
            return 111320 * Math.cos(Math.toRadians(latitude)) / mScale;
        }

        /** Zoom at which a span of degrees fills the view less the padding on every side. */
        public float fitZoom(double latSpan, double lngSpan, int padding) {
            // Latitude span is counted at the same linear scale. When the north-south span is what
            // limits the fit, the zoom found here is higher than the real map would pick.
            double s = Math.min((width - 2 * padding) / Math.max(lngSpan, 1e-9), (height - 2 * padding) / Math.max(latSpan, 1e-9));
            return (float) (Math.log(s * 360 / 256) / Math.log(2));
        }
    }

    /**
     * Moves the camera at once (zoom kept within the map's range), reports the change at once and the
     * end after the duration. A move still pending is cancelled: its cancel runs, its end is not reported.
     */
    public void moveCamera(double lat, double lng, float zoom, long duration, final Runnable done, Runnable cancelled) {
        cancelMove();
        // The camera lands on the target at once and only the finish waits for the duration.
        // Unlike the real animated move, camera() already returns the target during the duration,
        // and no in-between positions are reported.
        setCamera(lat, lng, zoom);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCameraMoved(false);
            }
        });
        mPendingCancel = cancelled;
        mPending = new Runnable() {
            @Override
            public void run() {
                mPending = mPendingCancel = null;
                onCameraMoved(true);
                if (done != null) done.run();
            }
        };
        mHandler.postDelayed(mPending, duration);
    }

    private void cancelMove() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            Runnable cancel = mPendingCancel;
            mPending = mPendingCancel = null;
            if (cancel != null) cancel.run();
        }
    }

    private void setCamera(double lat, double lng, float zoom) {
        mLat = lat;
        mLng = lng;
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
        requestLayout();
        invalidate();
    }

    /** Adds an overlay view kept at a point: its (u, v) fraction sits on the point, above {@code under}'s top if given. */
    public void place(View view, double lat, double lng, float u, float v, View under) {
        mPlaces.put(view, new Place(lat, lng, u, v, under));
        if (view.getParent() == null) addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    public void unplace(View view) {
        mPlaces.remove(view);
        removeView(view);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Camera camera = camera();
        for (Map.Entry<View, Place> e : mPlaces.entrySet()) {
            View view = e.getKey();
            Place p = e.getValue();
            Point point = camera.toScreen(p.lat, p.lng);
            Place under = p.under == null ? null : mPlaces.get(p.under);
            float y = point.y - p.v * view.getMeasuredHeight() - (under == null ? 0 : under.v * p.under.getMeasuredHeight());
            view.setTranslationX(point.x - p.u * view.getMeasuredWidth() - view.getLeft());
            view.setTranslationY(y - view.getTop());
        }
    }

    /** The topmost placed view under a screen point that {@code accept} takes, or null. */
    public View placedAt(float x, float y, Map<View, ?> accept) {
        View found = null;
        Rect rect = new Rect();
        for (View view : mPlaces.keySet()) {
            view.getHitRect(rect);
            if (accept.containsKey(view) && view.getVisibility() == VISIBLE && rect.contains((int) x, (int) y)) found = view;
        }
        return found;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer's coordinates are read, and pointer-down and pointer-up events
        // fall to the default branch. So there is no pinch zoom as on the real map, and zoom
        // changes only through moveCamera.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragged = false;
                // a finger on the map stops a camera move under way
                cancelMove();
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                mDragged |= Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop;
                if (mDragged && canScroll()) {
                    double[] target = camera().fromScreen(mapWidth() / 2.0 - (event.getX() - mLastX), mapHeight() / 2.0 - (event.getY() - mLastY));
                    setCamera(target[0], target[1], mZoom);
                    onCameraMoved(false);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragged) {
                    if (canScroll()) onCameraMoved(true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** Harness hook: a one-finger drag by (dx, dy) pixels from the centre, sent through dispatchTouchEvent. */
    public void drag(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = mapWidth() / 2f, y = mapHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] fractions = {0, 1, 1};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x + dx * fractions[i], y + dy * fractions[i], 0);
            dispatchTouchEvent(e);
            e.recycle();
        }
    }

    // Nothing renders, so start, resume, pause and stop have nothing to hold or let go.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** Releases the view: pending camera reports dropped, overlays removed. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mPending = mPendingCancel = null;
        mPlaces.clear();
        removeAllViews();
    }

    private static class Place {
        final double lat, lng;
        final float u, v;
        final View under;

        Place(double lat, double lng, float u, float v, View under) {
            this.lat = lat;
            this.lng = lng;
            this.u = u;
            this.v = v;
            this.under = under;
        }
    }

    protected abstract boolean canScroll();

    protected abstract void onCameraMoved(boolean finished);

    protected abstract void onTap(float x, float y);
}
