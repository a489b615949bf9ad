/*
 * Fills the grid info window for a marker that stands for several stores. bind gives the grid a
 * BrandAdapter over at most four stores with distinct brand ids, showing one logo per store. It
 * sets the title to the count of every store passed in. bind uses the views that initView looks
 * up, so initView has to run first.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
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

import org.json.JSONObject;

public class MultiWindowViewHolder extends WindowViewHolder<List<JSONObject>> {

    ImageView bg;
    TextView title;
    MeasureGridView gridView;
    BrandAdapter adapter;

    public MultiWindowViewHolder(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void initView(View root) {
        bg = (ImageView) root.findViewById(R.id.mapinfo_bg_img);
        title = (TextView) root.findViewById(R.id.mapinfo_title);
        gridView = (MeasureGridView) root.findViewById(R.id.mapinfo_grid_view);
        gridView.setTouchable(false);
    }

    @Override
    public void bind(List<JSONObject> storeInfos, boolean showTitle) {

        // The grid shows the filtered list while the title counts the unfiltered one: six stores
        // of three brands show three logos and a count of six.
        adapter = new BrandAdapter(mContext, filterData(storeInfos),
                R.layout.gk_layout_map_brand_item);
        gridView.setAdapter(adapter);

        title.setText(mContext.getString(R.string.store_brand_count, storeInfos.size()));
    }

    /**
     * Keeps the first store seen for each brand id, in list order, and stops once four are kept.
     * Stores with no brand object, or whose brand has no id, all share id 0 and collapse to one
     * entry. For brand ids 5, 5, 7, 0, 9, 3, the stores with 5, 7, 0 and 9 are kept and 3 is never
     * reached.
     */
    private List<JSONObject> filterData(List<JSONObject> dataList) {
        if (dataList.size() > 1) {
            List<JSONObject> result = new ArrayList<>();
            SparseBooleanArray tmp = new SparseBooleanArray(4);
            for (int i = 0; i < dataList.size(); i++) {
                JSONObject info = dataList.get(i);
                JSONObject brandInfo = info.optJSONObject("brand");
                int id = brandInfo != null ? brandInfo.optInt("id") : 0;
                if (tmp.indexOfKey(id) < 0) {
                    tmp.put(id, true);
                    result.add(info);
                    if (result.size() >= 4) {
                        break;
                    }
                }
            }
            return result;
        }
        // A list of zero or one element comes back as the same instance, unfiltered.
        return dataList;
    }

    /**
     * Grid adapter that loads the logo of each store's brand into the item image.
     */
    static class BrandAdapter extends CommonAdapter<JSONObject> {
        private DisplayImageOptions displayOptions;

        public BrandAdapter(Context context, List<JSONObject> datas, int layoutId) {
            super(context, datas, layoutId);
            displayOptions = ImageUtils.getDefaultOptionsBuilder().build();
        }

        @Override
        public void convert(CommonViewHolder holder, int position, JSONObject data) {
            JSONObject brandInfo = data.optJSONObject("brand");
            // A store without a brand object passes a null URI to the image loader.
            ImageLoader.getInstance().displayImage(brandInfo != null ? brandInfo.optString("logo") : null,
                    (ImageView) holder.getView(R.id.img_view), displayOptions);
        }
    }
}
