// Stand-in for the maker's widget library com.gikoo5lib (not served): a pager over a list of items
// (the subclass makes each page) that moves on to the next page on a timer, wrapping round.
package com.gikoo5lib.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoScrollableView<T> extends ViewPager {
    private final List<T> mItems = new ArrayList<T>();
    private int mDelay;
    private boolean mRunning;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 0) {
                setCurrentItem((getCurrentItem() + 1) % getCount(), true);
            }
            postDelayed(this, mDelay);
        }
    };

    public AutoScrollableView(Context context) {
        this(context, null);
    }

    public AutoScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AutoScrollableView.this.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return AutoScrollableView.this.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Makes the page of the item at position, adds it to container and returns it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public T getItem(int position) {
        return mItems.get(position);
    }

    public int getCount() {
        return mItems.size();
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        getAdapter().notifyDataSetChanged();
    }

    public void startAutoScroll(int delayTimeInMills) {
        startAutoScroll(delayTimeInMills, 0);
    }

    /** Shows the page at places, then moves on every delayTimeInMills. */
    public void startAutoScroll(int delayTimeInMills, int places) {
        mDelay = delayTimeInMills;
        if (places < getCount()) {
            setCurrentItem(places, false);
        }
        resumeScroll();
    }

    public void stopScroll() {
        mRunning = false;
        removeCallbacks(mNext);
    }

    /** Starts moving on again after stopScroll, with the last delay given. */
    public void resumeScroll() {
        if (mDelay > 0) {
            removeCallbacks(mNext);
            mRunning = true;
            postDelayed(mNext, mDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) {
            resumeScroll();
        }
    }
}
