/*
 * Supplies the map SDK with an info-window view for each marker, using a map from marker to a
 * wrapper that holds that marker's store list. Callers register data with addMarker before the SDK
 * asks getInfoWindow for that marker. getInfoWindow builds a grid holder when the list has more
 * than one entry and a single-store holder otherwise, keeps the holder and its root view in the
 * wrapper, and attaches a touch listener. The listener shrinks the window on press and restores it
 * on release or cancel; a release inside the bounds is reported to the OnWindowClickListener.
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
import java.util.List;

import org.json.JSONObject;

public class MapInfoWindowAdapter implements TencentMap.InfoWindowAdapter {

    /**
     * Vertical slack, in raw pixels of the touch coordinates, that a release may stray above or
     * below the window and still count as a click; there is no horizontal slack.
     */
    private static final int DISTANCE_Y_CANCEL = 20;//上下取消距离
    private Context mContext;
    private OnWindowClickListener mClickListener;

    /**
     * Per-marker state keyed by the Marker; getInfoMap hands out this same live map, so callers
     * that change it change which markers get a window.
     */
    private HashMap<Marker, InfoWindowWrapper> mInfoMap;
    private boolean isShowTitle = false;

    public MapInfoWindowAdapter(Context context, OnWindowClickListener listener, boolean isShowTitle) {
        mContext = context;
        mInfoMap = new HashMap<>();
        mClickListener = listener;
        this.isShowTitle = isShowTitle;
    }

    public HashMap<Marker, InfoWindowWrapper> getInfoMap() {
        return mInfoMap;
    }

    /**
     * Replaces any earlier wrapper for the same marker, discarding its holder and view; the list
     * is stored by reference.
     */
    public void addMarker(Marker marker, List<JSONObject> storeInfo) {
        InfoWindowWrapper infoWindowWrapper = new InfoWindowWrapper();
        infoWindowWrapper.storeInfos = storeInfo;
        mInfoMap.put(marker, infoWindowWrapper);
    }

    public void removeMarker(Marker marker) {
        mInfoMap.remove(marker);
    }

    public void removeAll() {
        mInfoMap.clear();
    }

    /**
     * True when the release lies outside the view: x outside 0..width, or y more than
     * DISTANCE_Y_CANCEL above the top or below the bottom. For an 80-pixel-tall view, y = 100
     * still counts as inside (100 <= 80 + 20), while y = 101 cancels.
     */
    private boolean isWantToCancel(View v, int x, int y) {
        return x < 0 || x > v.getWidth() ||
                y < -DISTANCE_Y_CANCEL || y > v.getHeight() + DISTANCE_Y_CANCEL;
    }

    /**
     * Scales both axes from their current value to 0.95 on ACTION_DOWN, or back to 1.0 on
     * ACTION_UP, over 30 ms; for any other type the set is empty and nothing moves.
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
        // A marker never passed to addMarker, or added with a null list, gets null and no
        // listener.
        final InfoWindowWrapper wrapper = mInfoMap.get(marker);
        View result = null;
        if (wrapper != null && wrapper.storeInfos != null) {
            List<JSONObject> storeInfos = wrapper.storeInfos;
            // A single entry takes the single-store layout through element 0, so the list must
            // hold at least one store; two or more take the grid layout with the whole list.
            if (storeInfos.size() > 1) {
                // A fresh holder is inflated on every call and replaces the one already in the
                // wrapper.
                wrapper.holder = new MultiWindowViewHolder(mContext, R.layout.gk_map_infowindow_multi);
                wrapper.holder.bind(storeInfos, isShowTitle);
            } else {
                wrapper.holder = new SingleWindowViewHolder(mContext, R.layout.gk_map_infowindow);
                wrapper.holder.bind(storeInfos.get(0), isShowTitle);
            }

            wrapper.holder.contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Without a listener the event is not consumed here, so there is no press
                    // animation and the view's own handling receives the touch.
                    if (mClickListener == null) {
                        return false;
                    }
                    int type = event.getAction();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (type == MotionEvent.ACTION_DOWN) {
                        // The animation targets the holder's root view, while the listener sits on
                        // its content view.
                        startWindowAnimator(wrapper.holder.rootView, type);
                    } else if (type == MotionEvent.ACTION_UP) {
                        startWindowAnimator(wrapper.holder.rootView, type);
                        // 如果移动到外面了 取消事件
                        if (!isWantToCancel(v, x, y)) {
                            // x and y are relative to v, the content view, so the bounds test uses
                            // that view's size.
                            mClickListener.onWindowClick(marker);
                        }
                    } else if (type == MotionEvent.ACTION_CANCEL) {
                        // A cancelled touch restores the full size as a release does.
                        startWindowAnimator(wrapper.holder.rootView, MotionEvent.ACTION_UP);
                    }

                    // Returning true for every action, ACTION_DOWN included, consumes the gesture,
                    // so the later ACTION_UP or ACTION_CANCEL reaches this listener.
                    return true;
                }
            });

            // The wrapper keeps the returned view, so code that reads getInfoMap can reach it.
            wrapper.infoWindow = wrapper.holder.rootView;
            result = wrapper.infoWindow;
        }
        return result;
    }

    /**
     * Nothing is released on detach; the wrapper keeps its holder and view until removeMarker or
     * removeAll.
     */
    @Override
    public void onInfoWindowDettached(Marker marker, View view) {
    }

    public interface OnWindowClickListener {
        public void onWindowClick(Marker marker);
    }

    /**
     * Per-marker record holding the list from addMarker plus the holder and view that
     * getInfoWindow fills in; those two stay null until the first getInfoWindow call for that
     * marker.
     */
    public static class InfoWindowWrapper {
        List<JSONObject> storeInfos;
        WindowViewHolder holder;
        View infoWindow;

        public List<JSONObject> getStoreInfo() {
            return storeInfos;
        }
    }

}
