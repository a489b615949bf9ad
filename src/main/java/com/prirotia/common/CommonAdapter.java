/*
 * ArrayAdapter base whose getView gets a CommonViewHolder for the stored layout id and
 * convertView, has the subclass fill it via convert with the row's position and item, and returns
 * the holder's view.
 */
package com.prirotia.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends ArrayAdapter<T> {
    protected Context mContext;
    protected int mlayoutId;


    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        // Resource id 0 is passed because getView is overridden and builds rows from mlayoutId
        // instead.
        super(context, 0, datas);
        mContext = context;
        mlayoutId = layoutId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.getHolder(mContext, convertView, parent, mlayoutId);
        convert(viewHolder, position, getItem(position));
        return viewHolder.getConvertView();
    }


    public abstract void convert(CommonViewHolder helper, int position, T item);

}
