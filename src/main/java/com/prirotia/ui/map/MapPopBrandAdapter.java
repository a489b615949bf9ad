/*
 * Splits a list of brand JSON objects into ViewPager pages of up to four. Each page is a GridView
 * backed by a BrandItemAdapter over a sublist. Tapping a cell passes the JSON stored in the cell's
 * tag to the click listener and marks that cell selected. convert draws the selected cell with a
 * radial shadow in the brand's color.
 */
package com.prirotia.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirotia.R;
import com.prirotia.common.CommonAdapter;
import com.prirotia.common.CommonViewHolder;
import com.prirotia.utils.GKImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MapPopBrandAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Fixed at construction; later changes to the list are not reflected in the page count.
     */
    private int mCount;
    private List<JSONObject> mBrandInfo;
    private MapPopBrandView.OnStoreBrandClickListener mClickListener;

    public MapPopBrandAdapter(Context context, List<JSONObject> brandInfo) {
        mContext = context;
        mBrandInfo = brandInfo;
        mCount = brandInfo.size();
    }

    public void setOnStoreBrandClickListener(MapPopBrandView.OnStoreBrandClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        // Rounds the page count up: 9 items give (8)/4+1 = 3 pages. An empty list still gives 1,
        // because -1/4 truncates to 0.
        return (mCount - 1) / 4 + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Column count is four, or fewer when the whole list is shorter. For example, 3 items give
        // one page with 3 columns.
        int pageSize = Math.min(mCount, 4);
        GridView innerView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.layout_map_pop_brand_grid, container, false);
        innerView.setNumColumns(pageSize);
        innerView.setFastScrollEnabled(false);
        container.addView(innerView);
        // With 6 items, page 0 covers indexes 0 to 3 and page 1 covers 4 to 5, both laid out in 4
        // columns.
        int start = position * 4;
        int end = Math.min(mCount, start + pageSize);
        List<JSONObject> subList = mBrandInfo.subList(start, end);
        BrandItemAdapter adapter = new BrandItemAdapter(mContext, subList, R.layout.layout_map_pop_brand_item);
        innerView.setAdapter(adapter);
        innerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mClickListener != null) {
                    mClickListener.onClick((JSONObject) view.getTag(R.id.store_id_tag));
                }
                // Selection is kept per page adapter, so selecting a cell on one page does not
                // clear a selection on another.
                BrandItemAdapter adapter = (BrandItemAdapter) parent.getAdapter();
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
            }
        });
        return innerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    static class BrandItemAdapter extends CommonAdapter<JSONObject> {
        /**
         * Index within this page's sublist; -1 means nothing is selected.
         */
        private int selectedPosition = -1;

        public BrandItemAdapter(Context context, List<JSONObject> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void setSelected(int position) {
            selectedPosition = position;
        }

        @Override
        public void convert(CommonViewHolder holder, int position, JSONObject data) {
            // The tag lets the pager's click handler get the JSON without looking up positions.
            holder.getConvertView().setTag(R.id.store_id_tag, data);
            ImageView logo = (ImageView) holder.getView(R.id.brand_logo);
            JSONObject brand = data.optJSONObject("brand_info");
            try {
                // The logo is requested before the color is parsed, so it still appears if the
                // color string is missing or invalid. Color.parseColor then throws, and the catch
                // below skips the shadow.
                GKImageLoader.display(logo, data.optJSONObject("brand_info").optString("logo"));
                ImageView shadow = (ImageView) holder.getView(R.id.brand_shadow);
                int brandColor = Color.parseColor(brand.optString("rgb_logo"));
                // The selected cell gets an 8-pixel oval fading from the brand color to
                // transparent; every other cell hides the shadow. Views are reused, so this must
                // be set on every call.
                if (position == selectedPosition) {
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{brandColor, 0x00000000});
                    drawable.setShape(GradientDrawable.OVAL);
                    drawable.setGradientCenter(0.5f, 0.5f);
                    drawable.setGradientRadius(4);
                    drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    drawable.setSize(8, 8);
                    shadow.setImageDrawable(drawable);
                    shadow.setVisibility(View.VISIBLE);
                } else {
                    shadow.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
