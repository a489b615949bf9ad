/*
 * Binds each job JSON object to one recycled list row: convert fills the time and distance text,
 * the urgency badge, the brand logo, the position and store names and the salary. The salary is
 * shown either as a min–max range with a pay-period label or as the server's ready-made salary
 * text, chosen by the numeric salary type. A nested image-loading listener, when attached to a
 * load, pads the finished bitmap with a color parsed from a string.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.widget.image.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONObject;

public class StoreListAdapter extends CommonAdapter<JSONObject> {
	/**
	 * Built once per adapter and reused for every logo load, with img_empty passed to the builder.
	 */
	private DisplayImageOptions mImageOptions = ImageUtils
			.getDefaultOptionsBuilder(R.drawable.img_empty).build();

	public StoreListAdapter(Context context, List<JSONObject> data, int layoutResId) {
		super(context, data, layoutResId);
	}

	@Override
	public void convert(CommonViewHolder helper, int position, JSONObject item) {
		// Publish time and distance share one text view on two lines, e.g. "2h ago" and "1.5km"
		// become "2h ago\n1.5km"; an empty distance leaves the time alone.
		String jobExtra = item.optString("publish_time_text");
		String distanceTxt=item.optString("distance_text");
		if(!GKUtils.isStringEmpty(distanceTxt)){
			jobExtra += "\n" + distanceTxt;
		}
		helper.setText(R.id.job_extra, jobExtra);
		helper.setVisibility(R.id.job_urgent, item.optBoolean("urgent") ? View.VISIBLE : View.GONE);

		RoundedImageView logoView=(RoundedImageView) helper.getView(R.id.store_logo);
		JSONObject brand_obj=item.optJSONObject("brand");
		ImageLoader.getInstance().displayImage(brand_obj.optString("logo"), logoView, mImageOptions);

		helper.setText(R.id.job_name, item.optJSONObject("position").optString("name"));
		helper.setText(R.id.job_company, item.optJSONObject("store").optString("name"));
		int salaryType=item.optInt("salary_type", 0);
		int minSalary=item.optInt("min_salary", 0);
		int maxSalary=item.optInt("max_salary", 0);
		// Types 1 to 3 format min_salary and max_salary through concatSalary with no suffix and
		// show the unit label; any other type, including a missing key read as 0, falls back to
		// salary_text and hides the label. Every branch sets the label's visibility because a
		// recycled row may carry the other state.
		switch (salaryType) {
		case 1://时薪
			helper.setText(R.id.job_salary, GKUtils.concatSalary(minSalary, maxSalary, ""));
			helper.setVisibility(R.id.job_salary_unit, View.VISIBLE);
			helper.setText(R.id.job_salary_unit, "时薪");
			break;
		case 2://月薪
			helper.setText(R.id.job_salary, GKUtils.concatSalary(minSalary, maxSalary, ""));
			helper.setVisibility(R.id.job_salary_unit, View.VISIBLE);
			helper.setText(R.id.job_salary_unit, "月薪");
			break;
		case 3://日薪
			helper.setText(R.id.job_salary, GKUtils.concatSalary(minSalary, maxSalary, ""));
			helper.setVisibility(R.id.job_salary_unit, View.VISIBLE);
			helper.setText(R.id.job_salary_unit, "日薪");
			break;
		default:
			helper.setText(R.id.job_salary, item.optString("salary_text"));
			helper.setVisibility(R.id.job_salary_unit, View.GONE);
			break;
		}
	}

	static class BrandLoadingListener implements ImageLoadingListener{
		/**
		 * Stays 0 when the color string cannot be parsed, since the constructor swallows the
		 * exception.
		 */
		private int mColor=0;
		
		public BrandLoadingListener(String color){
			try {
				mColor=Color.parseColor(color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			ImageView imgView=(ImageView)view;
			// Replaces the loader's bitmap with a padded copy, passing 12 as the padding argument;
			// the other three callbacks do nothing.
			imgView.setImageBitmap(ImageUtils.makeBitmapPadding(bitmap, mColor, 12));
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
	}
}
