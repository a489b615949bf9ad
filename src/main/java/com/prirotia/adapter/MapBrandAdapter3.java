/*
 * Binds a flat store JSON object to a map info card: "brand_name", "rgb", "rgb_logo" and
 * "brand_logo" sit beside "jobs_count" and "urgent". Text colours, gap visibility and both
 * backgrounds are set on every call, so recycled rows never keep another store's look.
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

public class MapBrandAdapter3 extends CommonAdapter<JSONObject> {

    private DisplayImageOptions mDisplayImageOptions = ImageUtils.getDefaultOptionsBuilder().resetViewBeforeLoading(
            false).build();

    public MapBrandAdapter3(Context context, List<JSONObject> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, int position, JSONObject data) {
        String name = data.optString("brand_name");
        // Colours start as white and turn black only for names containing either listed substring,
        // so a reused holder never keeps the previous row's text colour.
        holder.setTextColor(R.id.mapinfo_snippet, Color.WHITE);
        holder.setTextColor(R.id.mapinfo_title, Color.WHITE);
        if(!TextUtils.isEmpty(name)) {
            if (name.contains("麦当劳") || name.contains("第一太平")) {
                holder.setTextColor(R.id.mapinfo_snippet, Color.BLACK);
                holder.setTextColor(R.id.mapinfo_title, Color.BLACK);
            }
        }
        holder.setText(R.id.mapinfo_snippet, name);
        String rgb = data.optString("rgb");
        String rgbLogo = data.optString("rgb_logo");
        // The gap becomes invisible only when "rgb_logo" is non-empty and differs from "rgb";
        // equal strings, or a missing logo colour, leave it visible.
        if(!GKUtils.isStringEmpty(rgbLogo) && !rgbLogo.equals(rgb)) {
            holder.setVisibility(R.id.mapinfo_gap, View.INVISIBLE);
        } else {
            holder.setVisibility(R.id.mapinfo_gap, View.VISIBLE);
        }
        holder.setText(R.id.mapinfo_title, mContext.getString(R.string.store_job_count, data.optInt("jobs_count")));

        holder.setVisibility(R.id.urgent_img, data.optBoolean("urgent")?View.VISIBLE:View.GONE);

        // Both colours stay 0 when parsing fails. optString yields "" for a missing key and
        // parseColor throws on it, so a missing "rgb_logo" leaves only brandColor at 0.
        int bgColor = 0;
        int brandColor = 0;
        try {
            bgColor = Color.parseColor(rgb);
            brandColor = Color.parseColor(rgbLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.getView(R.id.mapinfo_content).setBackgroundDrawable(ImageUtils.createDrawable(bgColor, 24, 24, 24, 24));

        holder.getView(R.id.mapinfo_brand_layout).setBackgroundDrawable(ImageUtils.createDrawable(brandColor, 0, 0, 22, 22));
        ImageView brandLogoView = (ImageView) holder.getView(R.id.mapinfo_brand);
        String log = data.optString("brand_logo");
        // The logo loads with resetViewBeforeLoading off, so a recycled view shows its old logo
        // until the new one arrives.
        ImageLoader.getInstance().displayImage(log, brandLogoView, mDisplayImageOptions);
    }
}
