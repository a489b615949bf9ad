/*
 * Supplies store pictures to a ViewPager that scrolls as if without end. The constructor builds a
 * fixed pool of image views up front and starts each one's load, and getCount reports
 * Integer.MAX_VALUE whenever the pool holds more than one view, so each page position is mapped
 * onto the pool modulo its size. instantiateItem and destroyItem share pool views between
 * positions, using the view tag to record which position currently owns a view.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StorePictureAutoScrollAdapter extends PagerAdapter {
	private Context mContext;
	private JSONArray mImageArray;
	private DisplayImageOptions mDisplayOptions;
	private List<View> mViewList;
	private int mValidCount;

	public StorePictureAutoScrollAdapter(Context context, JSONArray imageArray,
			boolean isInverted) {
		mContext = context;
		mImageArray = imageArray;
		// Inverted images are drawn at screen width by 100dp through the displayer below.
		if (isInverted) {
			int w = GKUtils.getScreenSize(mContext).widthPixels;
			int h = (int) GKUtils.dp2px(mContext, 100);
			mDisplayOptions = ImageUtils
					.getDefaultOptionsBuilder(R.drawable.img_store_info_default)
					.displayer(new InvertedBitmapDisplayer(w, h)).build();
		} else {
			mDisplayOptions = ImageUtils.getDefaultOptionsBuilder(
					R.drawable.img_store_info_default).build();
		}

		// A null or empty array still yields one page; for more images the value is replaced by
		// the pool size once the views exist.
		mValidCount = mImageArray == null || mImageArray.length() == 0 ? 1 : mImageArray.length();

		mViewList = new ArrayList<View>();
		if (mValidCount != 1) {
			// at least three pages so the pager can keep scrolling endlessly
			int i = 0;
			// Builds max(3, image count) views, cycling through the URLs with i % count: two URLs
			// a and b give views a, b, a.
			for (; i < 3 || i < mValidCount; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setBackgroundColor(Color.BLACK);
				imageView.setScaleType(ScaleType.FIT_START);
				String imgUrl = mImageArray.optString(i % mValidCount);
				ImageLoader.getInstance().displayImage(imgUrl, imageView,
						mDisplayOptions);
				mViewList.add(imageView);
			}
			// From here mValidCount is the pool size, the modulus used by instantiateItem; in the
			// example above it becomes 3.
			mValidCount=i;
		} else {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setScaleType(ScaleType.FIT_START);
			// A single image also lands here, since its count is 1; a null array loads with a null
			// URL.
			String imgUrl = mImageArray == null ? null : mImageArray.optString(0);
			ImageLoader.getInstance().displayImage(imgUrl, imageView,
					mDisplayOptions);
			mViewList.add(imageView);
		}
	}

	@Override
	public int getCount() {
		// A single view means one fixed page with no wrap-around.
		return mViewList.size() == 1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.e("instantiateItem", "position:" + position);
		// With a three-view pool, position 5 maps to view 2; a view already in the container is
		// not added a second time.
		View view = mViewList.get(position % mValidCount);
		if (view.getParent() == null) {
			((ViewPager) container).addView(view);
		}
		// The view now belongs to this position: a page still attached for another position
		// that shares it is destroyed without removing it.
		view.setTag(position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.e("destroyItem", "position:" + position);
		// Removes the view only if no later instantiateItem has claimed it for another position;
		// otherwise it stays attached for its new owner.
		if (Integer.valueOf(position).equals(((View) object).getTag())) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}

	private class InvertedBitmapDisplayer implements BitmapDisplayer {
		private int height;
		private int width;

		public InvertedBitmapDisplayer(int w, int h) {
			height = h;
			width = w;
		}

		@Override
		public void display(Bitmap bitmap, ImageAware imageAware,
				LoadedFrom loadedFrom) {
			// Replaces the loaded bitmap with the inverted image sized to the width and height
			// given at construction.
			imageAware.setImageBitmap(ImageUtils
					.createInvertedImage(bitmap, width, height));
		}
	}
}
