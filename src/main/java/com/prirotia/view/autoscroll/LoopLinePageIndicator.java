/*
 * Draws one horizontal segment per page, centred in the view, with the current page in full white
 * and the others translucent. It listens to the pager it is given and stores the selected
 * position. For adapters that implement LoopPageIndicator it counts real items instead of pages,
 * and maps the position onto them with a modulo.
 */
package com.prirotia.view.autoscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.gikoo5lib.widget.viewpager.LoopPageIndicator;

/**
 * 线段式页码指示器：每页一段 lineWidth 宽的线，当前页高亮；循环适配器按真实页数画
 */
public class LoopLinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    /**
     * Zero until setLineWidth is called, so segments have no length until then.
     */
    private float mLineWidth;
    private int mCurrentPage;

    public LoopLinePageIndicator(Context context) {
        this(context, null);
    }

    public LoopLinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp thick, converted to pixels with the display density.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Unhooks from the old pager, so only one pager updates mCurrentPage.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Picks up the pager's current item at once, since onPageSelected only fires on later
        // changes.
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private int getRealCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // For a looping adapter this is the number of real items. A pager with thousands of
        // virtual pages still shows one segment per item.
        return adapter instanceof LoopPageIndicator ? ((LoopPageIndicator) adapter).getRealCount() : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getRealCount();
        if (count == 0) {
            return;
        }
        // Centres the row of segments. For example, with width 300, 3 pages and lineWidth 40: left
        // = (300 - 120) / 2 = 90, so the segments span 90 to 130, 130 to 170 and 170 to 210.
        float left = (getWidth() - count * mLineWidth) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The modulo maps a virtual page onto a real item. For example, page 3001 with 3 items
            // lights segment 1.
            mPaint.setColor(i == mCurrentPage % count ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawLine(left + i * mLineWidth, y, left + (i + 1) * mLineWidth, y, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
