/*
 * Supplies the map SDK with an info-window view for each marker, where each marker maps to one
 * store JSON object that already carries a stores_count. addMarker must register a marker before
 * getInfoWindow can build its window. The stores_count value decides between the grid layout and
 * the single-store layout, and both holders bind the same object. A touch listener shrinks the
 * window on press, restores it on release or cancel, and reports a release inside the window's
 * bounds to the OnWindowClickListener.
 */
package com.prirotia.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.prirotia.R;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.HashMap;

import org.json.JSONObject;

public class MapInfoWindowAdapter3 implements TencentMap.InfoWindowAdapter {

    /**
     * Vertical slack in raw pixels allowed above and below the window for a release to still
     * count; horizontally the release must stay within the view's width.
     */
    private static final int DISTANCE_Y_CANCEL = 20;//上下取消距离
    private Context mContext;
    private OnWindowClickListener mClickListener;

    /**
     * Live per-marker state, also returned as is by getInfoMap.
     */
    private HashMap<Marker, InfoWindowWrapper> mInfoMap;
    private boolean isShowTitle = false;

    public MapInfoWindowAdapter3(Context context, OnWindowClickListener listener, boolean isShowTitle) {
        mContext = context;
        mInfoMap = new HashMap<>();
        mClickListener = listener;
        this.isShowTitle = isShowTitle;
    }

    public HashMap<Marker, InfoWindowWrapper> getInfoMap() {
        return mInfoMap;
    }

    /**
     * A second call for the same marker overwrites the wrapper, dropping any holder built for it.
     */
    public void addMarker(Marker marker, JSONObject storeInfo) {
        InfoWindowWrapper infoWindowWrapper = new InfoWindowWrapper();
        infoWindowWrapper.storeInfo = storeInfo;
        mInfoMap.put(marker, infoWindowWrapper);
    }

    public void removeMarker(Marker marker) {
        mInfoMap.remove(marker);
    }

    public void removeAll() {
        mInfoMap.clear();
    }

    /**
     * True when the release is outside 0..width horizontally or more than DISTANCE_Y_CANCEL beyond
     * either vertical edge. For a 150-pixel-wide view, x = 150 still clicks while x = 151 or x =
     * -1 cancels.
     */
    private boolean isWantToCancel(View v, int x, int y) {
        return x < 0 || x > v.getWidth() ||
                y < -DISTANCE_Y_CANCEL || y > v.getHeight() + DISTANCE_Y_CANCEL;
    }

    /**
     * Animates scaleX and scaleY to 0.95 on ACTION_DOWN or to 1.0 on ACTION_UP over 30 ms; other
     * types start an empty set.
     */
    private void startWindowAnimator(View view, int type) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (type == MotionEvent.ACTION_DOWN) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0.95f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0.95f)
            );
        } else if (type == MotionEvent.ACTION_UP) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1.0f)
            );
        }
        animatorSet.setDuration(30).start();
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Unregistered markers, or markers registered with a null object, yield null.
        final InfoWindowWrapper wrapper = mInfoMap.get(marker);
        View result = null;
        if (wrapper != null && wrapper.storeInfo != null) {
            JSONObject storeInfo = wrapper.storeInfo;
            // optInt gives 0 when stores_count is absent or not numeric, so such entries get the
            // single layout; a count of 3 picks the grid, and a count of 1 picks the single view.
            if (storeInfo.optInt("stores_count") > 1) {
                // Each call inflates a new holder and overwrites the previous one in the wrapper.
                wrapper.holder = new MultiWindowViewHolder3(mContext, R.layout.gk_map_infowindow_multi);
                wrapper.holder.bind(storeInfo, isShowTitle);
            } else {
                wrapper.holder = new SingleWindowViewHolder3(mContext, R.layout.gk_map_infowindow);
                wrapper.holder.bind(storeInfo, isShowTitle);
            }

            wrapper.holder.contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // With no listener the event is left unconsumed, so no press animation runs.
                    if (mClickListener == null) {
                        return false;
                    }
                    int type = event.getAction();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (type == MotionEvent.ACTION_DOWN) {
                        startWindowAnimator(wrapper.holder.rootView, type);
                    } else if (type == MotionEvent.ACTION_UP) {
                        startWindowAnimator(wrapper.holder.rootView, type);
                        // 如果移动到外面了 取消事件
                        if (!isWantToCancel(v, x, y)) {
                            // Coordinates are relative to the touched content view, whose size the
                            // bounds test uses.
                            mClickListener.onWindowClick(marker);
                        }
                    } else if (type == MotionEvent.ACTION_CANCEL) {
                        // A cancelled touch restores the full size as a release does.
                        startWindowAnimator(wrapper.holder.rootView, MotionEvent.ACTION_UP);
                    }

                    // Consuming ACTION_DOWN is what lets the matching ACTION_UP or ACTION_CANCEL
                    // arrive here.
                    return true;
                }
            });

            // The built view is kept in the wrapper for callers that read getInfoMap.
            wrapper.infoWindow = wrapper.holder.rootView;
            result = wrapper.infoWindow;
        }
        return result;
    }

    /**
     * Detaching keeps the wrapper's holder and view; only removeMarker or removeAll drops them.
     */
    @Override
    public void onInfoWindowDettached(Marker marker, View view) {
    }

    public interface OnWindowClickListener {
        public void onWindowClick(Marker marker);
    }

    /**
     * Per-marker record; holder and infoWindow stay null until getInfoWindow runs for that marker.
     */
    public static class InfoWindowWrapper {
        JSONObject storeInfo;
        WindowViewHolder holder;
        View infoWindow;

        public JSONObject getStoreInfo() {
            return storeInfo;
        }
    }

}
