/*
 * Pager adapter base that reuses page views. A removed page is kept and handed to the next getView
 * as its convertView, and subclasses fill in the view for each position. getItemPosition answers
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page through the same recycling path.
 */
package com.prirotia.view.autoscroll;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面 View 可复用的 PagerAdapter：移出的页面留作下一页的 convertView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * Views removed from the pager that are waiting to be reused, most recent last.
	 */
	private final List<View> mRecycled = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes the most recently removed view, if any. getView must handle null, and also a view
		// that last showed any other position.
		View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The view goes back into the pool after it leaves the container, so the next
		// instantiateItem can take it.
		mRecycled.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后全部页面重新取 View
		return POSITION_NONE;
	}
}
