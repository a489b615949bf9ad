// Stand-in for the maker's widget library com.gikoo5lib (not served): a row of dots, one per page
// of a view pager, the current page's dot filled and following the pager as it scrolls.
package com.gikoo5lib.widget.viewpager.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener,
        ViewPager.OnAdapterChangeListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mPage;
    private float mPageOffset;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeOnAdapterChangeListener(this);
            onAdapterChanged(mViewPager, mViewPager.getAdapter(), null);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(this);
        onAdapterChanged(viewPager, null, viewPager.getAdapter());
        mPage = viewPager.getCurrentItem();
    }

    /** Number of dots. */
    protected int getPageCount(PagerAdapter adapter) {
        return adapter.getCount();
    }

    private int count() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : getPageCount(adapter);
    }

    @Override
    public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(mObserver);
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(mObserver);
        }
        mObserver.onChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPage = position;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        int width = (int) (count * 2 * mRadius + Math.max(0, count - 1) * 2 * mRadius);
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight() + 2, widthMeasureSpec),
                resolveSize((int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float step = 4 * mRadius;
        float left = (getWidth() - (count * step - 2 * mRadius)) / 2 + mRadius;
        float cy = getHeight() / 2f;
        mPaint.setColor(0x66FFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaint);
        }
        mPaint.setColor(0x33000000);
        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaint);
        }
        int page = mPage % count;
        float offset = page == count - 1 ? 0 : mPageOffset;
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(left + (page + offset) * step, cy, mRadius, mPaint);
    }
}
