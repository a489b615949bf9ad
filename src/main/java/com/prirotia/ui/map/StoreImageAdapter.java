/*
 * Feeds a RecyclerView from a JSONArray of image objects. Each item view inflated from
 * layout_store_image_item is used directly as an ImageView, and the object's url is loaded into it
 * through GKImageLoader.
 */
package com.prirotia.ui.map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirotia.R;
import com.prirotia.adapter.ViewHolderHelper;
import com.prirotia.utils.GKImageLoader;

import org.json.JSONArray;

/**
 * 门店浮层的门店图片条，每项是 store_images_info_list 里的一张图（url）
 */
public class StoreImageAdapter extends RecyclerView.Adapter<ViewHolderHelper> {
    private Context mContext;
    private JSONArray mImageArr;

    public StoreImageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Does not notify the adapter, so the caller must call notifyDataSetChanged afterwards for the
     * list to redraw.
     */
    public void setmImageArr(JSONArray imageArr) {
        mImageArr = imageArr;
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderHelper(LayoutInflater.from(mContext).inflate(R.layout.layout_store_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        // The item layout's root view must itself be an ImageView, or this cast throws.
        GKImageLoader.display((ImageView) holder.itemView, mImageArr.optJSONObject(position).optString("url"));
    }

    @Override
    public int getItemCount() {
        // A null array gives zero items, so the adapter can be attached to the list before the
        // data arrives.
        return mImageArr == null ? 0 : mImageArr.length();
    }
}
