/*
 * Binds one store's JSON to a map info card: the nested "brand" object supplies name, colours and
 * logo, and the store itself supplies the job count and urgent flag. Text colours, gap visibility
 * and both backgrounds are set on every call, so recycled rows never keep another store's look.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MapBrandAdapter extends CommonAdapter<JSONObject> {

    private DisplayImageOptions mDisplayImageOptions = ImageUtils.getDefaultOptionsBuilder().resetViewBeforeLoading(
            false).build();

    public MapBrandAdapter(Context context, List<JSONObject> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, int position, JSONObject data) {
        JSONObject brand = data.optJSONObject("brand");
        String name = brand.optString("name");
        // White is set first and then overridden for names containing either listed substring,
        // because the holder may be reused.
        holder.setTextColor(R.id.mapinfo_snippet, Color.WHITE);
        holder.setTextColor(R.id.mapinfo_title, Color.WHITE);
        if(!TextUtils.isEmpty(name)) {
            if (name.contains("麦当劳") || name.contains("第一太平")) {
                holder.setTextColor(R.id.mapinfo_snippet, Color.BLACK);
                holder.setTextColor(R.id.mapinfo_title, Color.BLACK);
            }
        }
        holder.setText(R.id.mapinfo_snippet, name);
        String rgb = brand.optString("rgb");
        String rgbLogo = brand.optString("rgb_logo");
        // The gap is hidden only when a logo colour exists and differs from the background colour;
        // e.g. "#FF0000" for both keeps it visible.
        if(!GKUtils.isStringEmpty(rgbLogo) && !rgbLogo.equals(rgb)) {
            holder.setVisibility(R.id.mapinfo_gap, View.INVISIBLE);
        } else {
            holder.setVisibility(R.id.mapinfo_gap, View.VISIBLE);
        }
        holder.setText(R.id.mapinfo_title, mContext.getString(R.string.store_job_count, data.optInt("job_count")));

        holder.setVisibility(R.id.urgent_img, data.optBoolean("urgent")?View.VISIBLE:View.GONE);

        // Both colours default to 0. Color.parseColor throws on an empty or malformed string, so
        // if "rgb" parses but "rgb_logo" does not, only the logo background falls back to 0.
        int bgColor = 0;
        int brandColor = 0;
        try {
            bgColor = Color.parseColor(brand.optString("rgb"));
            brandColor = Color.parseColor(brand.optString("rgb_logo"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.getView(R.id.mapinfo_content).setBackgroundDrawable(ImageUtils.createDrawable(bgColor, 24, 24, 24, 24));

        holder.getView(R.id.mapinfo_brand_layout).setBackgroundDrawable(ImageUtils.createDrawable(brandColor, 0, 0, 22, 22));
        ImageView brandLogoView = (ImageView) holder.getView(R.id.mapinfo_brand);
        String log = brand.optString("logo");
        // Images are not cleared before loading, so a reused view shows its previous logo until
        // the new one loads.
        ImageLoader.getInstance().displayImage(log, brandLogoView, mDisplayImageOptions);
    }
}
