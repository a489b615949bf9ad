/*
 * Inflates a list row once and caches its child views by id, so adapter code can fill a recycled
 * row without repeated lookups. getHolder either builds a new holder, which tags its inflated root
 * with itself, or reads that tag back from a recycled row. The setter methods return the holder so
 * calls can be chained.
 */
package com.prirotia.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的 ViewHolder：缓存一行里按 id 找到的 View
 */
public class CommonViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets getHolder recover it later from a recycled
        // convertView.
        mConvertView.setTag(this);
    }

    public static CommonViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        // Assumes the recycled row was produced by this class; a row carrying any other tag fails
        // the cast.
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public CommonViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
