/*
 * Draws one dot per ViewPager page and highlights the current page. It follows the pager by
 * registering itself as the pager's page-change listener and passes every callback on to an
 * optional listener. setViewPager must come before setCurrentItem, which drives the pager
 * directly.
 */
package com.prirotia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码：每页一个圆点，当前页实心高亮
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A radius of 3 dp in pixels, read once at construction.
	 */
	private final float mRadius = 3 * getResources().getDisplayMetrics().density;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Throws NullPointerException if setViewPager has not been called yet.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// 圆点间距为 3 个半径，整排水平居中
		float left = (getWidth() - (count * 3 - 1) * mRadius) / 2 + mRadius;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrentPage ? Color.parseColor("#fabd0a") : Color.LTGRAY);
			canvas.drawCircle(left + i * 3 * mRadius, getHeight() / 2f, mRadius, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight moves only when a page is selected, not while a drag is scrolling.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) mListener.onPageScrollStateChanged(state);
	}
}
