/*
 * ViewPager that turns one page every mInterval milliseconds after startAutoScroll, wrapping from
 * the last page back to the first. A single self-reposting Runnable drives it. A finger down
 * removes it, a release posts it again while auto scroll is on, and detaching from the window
 * removes it for good.
 */
package com.prirotia.view.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager：startAutoScroll 后每 interval 毫秒翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

	/** 边界模式：停在第一页或最后一页时，滑动交给父视图 */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	/**
	 * Zero until setInterval is called, and with zero the task is posted with no delay. Set it
	 * before startAutoScroll.
	 */
	private long mInterval;
	private int mSlideBorderMode;
	private boolean mAutoScroll;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// With 3 pages the current item goes 0, 1, 2, 0. With 0 or 1 page nothing turns.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			// Reposts even when there is nothing to turn, so the loop keeps running until its
			// callbacks are removed.
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first keeps at most one pending task, so calling start again does not make
		// pages turn faster.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		removeCallbacks(mScrollTask);
	}

	public void setSlideBorderMode(int mode) {
		mSlideBorderMode = mode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按下时暂停翻页，抬起后重新计时
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mScrollTask);
		} else if (mAutoScroll && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			startAutoScroll();
		}
		PagerAdapter adapter = getAdapter();
		if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && adapter != null
				&& (getCurrentItem() == 0 || getCurrentItem() == adapter.getCount() - 1)) {
			// On the first or last page this lets the parent intercept the gesture again, so a
			// swipe past the edge can reach the parent.
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the posted task would keep the view busy after it leaves the window.
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
