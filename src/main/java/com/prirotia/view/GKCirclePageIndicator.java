/*
 * Draws pageCount dots centred in a row, each with a radius of half the view height. The current
 * dot is fully opaque and the others have alpha 80. The caller sets the count and the index;
 * nothing ties it to a pager.
 */
package com.prirotia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码：pageCount 个圆点居中排开，当前页的点不透明
 */
public class GKCirclePageIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mPageCount;
	private int mCurrentItem;

	public GKCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFFF7043);
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
		invalidate();
	}

	public void setCurrentItem(int item) {
		mCurrentItem = item;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = getHeight() / 2f;
		float left = (getWidth() - (mPageCount * 3 - 1) * r) / 2 + r;
		for (int i = 0; i < mPageCount; i++) {
			// An index outside 0 to pageCount - 1 leaves every dot faint.
			mPaint.setAlpha(i == mCurrentItem ? 255 : 80);
			canvas.drawCircle(left + i * 3 * r, r, r, mPaint);
		}
	}
}
