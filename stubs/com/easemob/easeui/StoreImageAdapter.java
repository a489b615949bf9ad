// Stand-in for the EaseUI 2 library (com.easemob.easeui.StoreImageAdapter): store pictures in a grid;
// a null url leaves its cell empty.
package com.easemob.easeui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class StoreImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> urls;

    public StoreImageAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.ease2_store_image_size);
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = urls.get(position);
        if (url == null) {
            image.setImageDrawable(null);
        } else {
            Glide.with(context).load(url).into(image);
        }
        return image;
    }
}
