/*
 * Fills the single-store info window from a store object with a nested brand object. When
 * showTitle is set, it shows the job count and the urgent mark, and takes the brand name, gap
 * visibility and text colours from the brand. Without showTitle, those views are blanked. In both
 * cases the brand card image is loaded into the background whenever a brand object is present.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;

import org.json.JSONObject;

public class SingleWindowViewHolder extends WindowViewHolder<JSONObject> {

    ImageView bg;
    TextView title;
    TextView snippet;
    View urgent;
    View gap;
    View content;

    public SingleWindowViewHolder(Context context,int layout) {
        super(context,layout);
    }

    @Override
    public void initView(View root) {
        gap = root.findViewById(R.id.mapinfo_gap);
        bg = (ImageView) root.findViewById(R.id.mapinfo_bg_img);
        urgent = root.findViewById(R.id.urgent_img);
        title = (TextView) root.findViewById(R.id.mapinfo_title);
        snippet = (TextView) root.findViewById(R.id.mapinfo_snippet);
    }

    @Override
    public void bind(JSONObject info, boolean showTitle) {
        // Read once at the top because both the title branch and the background loading at the end
        // use it.
        JSONObject brandInfo =  info.optJSONObject("brand");
        if (showTitle) {
            title.setText(mContext.getString(R.string.store_job_count, info.optInt("job_count")));
            // A missing urgent field reads as false and hides the mark.
            urgent.setVisibility(info.optBoolean("urgent") ? View.VISIBLE : View.GONE);

            // When showTitle is set but there is no brand, the gap, the colours and the snippet
            // are left as they are.
            if(brandInfo != null){

                String brandName = brandInfo.optString("name");
                String bgColor = brandInfo.optString("rgb");
                String bgColorLogo = brandInfo.optString("rgb_logo");

                // The gap shows when no logo colour is given or it equals the background colour:
                // equal rgb and rgb_logo values give VISIBLE, while two different values give
                // INVISIBLE.
                if(GKUtils.isStringEmpty(bgColorLogo) || bgColorLogo.equals(bgColor)){
                    gap.setVisibility(View.VISIBLE);
                }
                else{
                    gap.setVisibility(View.INVISIBLE);
                }

                // White is set first, so only brands that match the check below get black text.
                snippet.setTextColor(Color.WHITE);
                title.setTextColor(Color.WHITE);

                // A brand name containing either of two fixed substrings switches both labels to
                // black.
                if(!TextUtils.isEmpty(brandName) && (brandName.contains("麦当劳") || brandName.contains("第一太平"))){
                    snippet.setTextColor(Color.BLACK);
                    title.setTextColor(Color.BLACK);
                }

                snippet.setText(brandName);

            }

        } else {
            // Without a title, everything but the background is blanked; INVISIBLE rather than
            // GONE keeps the gap's space in the layout.
            gap.setVisibility(View.INVISIBLE);
            title.setText(null);
            urgent.setVisibility(View.GONE);
            snippet.setText(null);
        }

        // The background loads whether or not showTitle is set.
        if (brandInfo != null) {
            String url = brandInfo.optString("brand_card");
            displayImage(bg, url);
        }
    }
}
