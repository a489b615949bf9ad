/*
 * Fills the grid info window from a single store object that lists brand logo URLs and a store
 * count. bind turns the logo_pics array into a list of URL strings for a BrandAdapter on the grid
 * and sets the title from stores_count. It relies on the views looked up in initView.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.widget.MeasureGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiWindowViewHolder3 extends WindowViewHolder<JSONObject> {

    ImageView bg;
    TextView title;
    MeasureGridView gridView;
    BrandAdapter adapter;

    public MultiWindowViewHolder3(Context context,int layout) {
        super(context,layout);
    }

    @Override
    public void initView(View root) {
        bg = (ImageView) root.findViewById(R.id.mapinfo_bg_img);
        title = (TextView) root.findViewById(R.id.mapinfo_title);
        gridView = (MeasureGridView) root.findViewById(R.id.mapinfo_grid_view);
        gridView.setTouchable(false);
    }

    @Override
    public void bind(JSONObject storeInfos, boolean showTitle) {

        // The logos come from logo_pics while the title uses stores_count, so the number of logos
        // and the count shown can differ.
        adapter = new BrandAdapter(mContext, filterData(storeInfos),
                R.layout.gk_layout_map_brand_item);
        gridView.setAdapter(adapter);

        // stores_count reads as 0 when the field is absent.
        title.setText(mContext.getString(R.string.store_brand_count, storeInfos.optInt("stores_count")));
    }

    /**
     * Copies each logo_pics entry as a string, keeping order and duplicates, with no cap on the
     * count. A missing field, or one that is not an array, yields an empty list and an empty grid.
     */
    private List<String> filterData(JSONObject dataList) {
        List<String> result = new ArrayList<>();
        JSONArray jsonArray = dataList.optJSONArray("logo_pics");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            result.add(jsonArray.optString(i));
        }

        return result;
    }

    /**
     * Grid adapter whose items are logo URLs, loaded into the item image as given.
     */
    static class BrandAdapter extends CommonAdapter<String> {
        private DisplayImageOptions displayOptions;

        public BrandAdapter(Context context, List<String> datas, int layoutId) {
            super(context, datas, layoutId);
            displayOptions = ImageUtils.getDefaultOptionsBuilder().build();
        }

        @Override
        public void convert(CommonViewHolder holder, int position, String data) {
            ImageLoader.getInstance().displayImage(data,
                    (ImageView) holder.getView(R.id.img_view), displayOptions);
        }
    }
}
