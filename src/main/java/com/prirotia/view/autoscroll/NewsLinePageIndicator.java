/*
 * Draws one segment per adapter page across the middle of the view. The pager's current item is
 * drawn opaque and the other pages at reduced alpha. The view redraws on each page selection and
 * reads the current item from the pager while drawing.
 */
package com.prirotia.view.autoscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横线页码：每页一段 lineWidth 宽的线，当前页的线不透明
 */
public class NewsLinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	/**
	 * Default segment length, in pixels.
	 */
	private float mLineWidth = 40;

	public NewsLinePageIndicator(Context context) {
		this(context, null);
	}

	public NewsLinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The colour is set once here; onDraw only changes the alpha.
		mPaint.setColor(0xFFFFFFFF);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		invalidate();
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		// Uses getCount directly, so every adapter page gets a segment, even with a looping
		// adapter.
		int count = mViewPager.getAdapter().getCount();
		float left = (getWidth() - count * mLineWidth) / 2;
		// A stroke as thick as the view makes each segment fill the view from top to bottom.
		mPaint.setStrokeWidth(getHeight());
		for (int i = 0; i < count; i++) {
			// Changes only the alpha, which keeps the white set in the constructor.
			mPaint.setAlpha(i == mViewPager.getCurrentItem() ? 255 : 100);
			canvas.drawLine(left + i * mLineWidth, getHeight() / 2f, left + (i + 1) * mLineWidth, getHeight() / 2f, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Nothing is stored here; onDraw reads getCurrentItem itself.
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
