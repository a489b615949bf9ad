/*
 * Fills the single-store info window from one flat store object that holds its brand fields
 * directly. When showTitle is set, it shows jobs_count and the urgent mark, sets gap visibility
 * from the two colour fields, and colours and fills the brand name. Without showTitle, those views
 * are blanked. The brand card image is loaded on every bind.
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

public class SingleWindowViewHolder3 extends WindowViewHolder<JSONObject> {

    ImageView bg;
    TextView title;
    TextView snippet;
    View urgent;
    View gap;
    View content;

    public SingleWindowViewHolder3(Context context,int layout) {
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
        if (showTitle) {
            // The count comes from jobs_count, read from the same object as every other field
            // here.
            title.setText(mContext.getString(R.string.store_job_count, info.optInt("jobs_count")));
            urgent.setVisibility(info.optBoolean("urgent") ? View.VISIBLE : View.GONE);

            if(info != null){

                String brandName = info.optString("brand_name");
                String bgColor = info.optString("rgb");
                String bgColorLogo = info.optString("rgb_logo");

                // The gap shows when rgb_logo is empty or equals rgb; two different colour strings
                // hide it but keep its space.
                if(GKUtils.isStringEmpty(bgColorLogo) || bgColorLogo.equals(bgColor)){
                    gap.setVisibility(View.VISIBLE);
                }
                else{
                    gap.setVisibility(View.INVISIBLE);
                }

                // White is the base colour, which the brand check below may override.
                snippet.setTextColor(Color.WHITE);
                title.setTextColor(Color.WHITE);

                // Either of two fixed brand-name substrings turns both labels black.
                if(!TextUtils.isEmpty(brandName) && (brandName.contains("麦当劳") || brandName.contains("第一太平"))){
                    snippet.setTextColor(Color.BLACK);
                    title.setTextColor(Color.BLACK);
                }

                snippet.setText(brandName);

            }

        } else {
            // Blanks the text and urgent mark, leaving INVISIBLE gap space so the layout keeps its
            // shape.
            gap.setVisibility(View.INVISIBLE);
            title.setText(null);
            urgent.setVisibility(View.GONE);
            snippet.setText(null);
        }

        // A missing brand_card field gives optString's empty string as the URL.
        String url = info.optString("brand_card");
        displayImage(bg, url);
    }
}
