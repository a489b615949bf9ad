/*
 * Shows a popup fixed at 280 × 190 dp. Its tip text is a string resource filled in with the store
 * name and rendered as HTML.
 */
package com.prirotia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;

/**
 * 推荐职位用户引导提示框
 */
public class GKPopRecommendTips extends PopupWindow {
	
	public GKPopRecommendTips(Context context, String storeName) {
		super(context);
		
		View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_recommed_tips, null);
		setContentView(view);
		
		final int width = (int) GKUtils.dp2px(context, 280);
		final int height = (int) GKUtils.dp2px(context, 190);
		
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		
		TextView tipsText = (TextView) view.findViewById(R.id.txt_tips);
		// storeName fills the resource's format argument before the whole string is parsed as
		// HTML.
		final String htmlText = context.getString(R.string.job_apply_recommed_tips, storeName);
		tipsText.setText(Html.fromHtml(htmlText));
	}
	
	public void show(View anchor) {
		// Drops down from the anchor's bottom-left corner, raised 100 px. The offset is in raw
		// pixels, not dp.
		showAsDropDown(anchor, 0, -100);
	}
	
}
