/*
 * Extends ViewPager with a Handler loop that advances one page every 2.8 s and wraps from the last
 * page to the first. It also uses a Scroller forced to 800 ms per page change. A touch down stops
 * the loop, and lifting or cancelling restarts it after 2 s. The Handler is bound to the looper of
 * the thread that builds the view, so each tick and page change runs there.
 */
package com.prirotia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class GKAutoScrollPoster extends ViewPager {

    /** 默认滚动间隔时间（单位：毫秒） */
    private final static int DEFAULT_INTERVAL = 2000;
    /** 滚动一次所用的时间（单位：毫秒） */
    private final static int SCROLL_DURATION = 800;

    private android.os.Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    scrollToNext();
                    // Rescheduling after interval plus scroll time leaves a 2000 ms pause once the
                    // 800 ms swipe has finished.
                    sendEmptyMessageDelayed(MSG_START, DEFAULT_INTERVAL + SCROLL_DURATION);
                    break;
                case MSG_STOP:
                    // Only a pending MSG_START is dropped, and a swipe already under way still
                    // finishes.
                    this.removeMessages(MSG_START);
                    break;
            }
        }
    };

    private Scroller mScroller;
    public static final int MSG_START = 1;
    public static final int MSG_STOP = 2;

    public GKAutoScrollPoster(Context context) {
        this(context, null);
    }

    public GKAutoScrollPoster(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator()) {
            // The requested duration is ignored, so every settle animation the pager starts takes
            // 800 ms.
            public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
            }
        };
        setScroller(mScroller);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startScroll();
                break;
            default:
                break;
        }
        // Asked on every event so an enclosing scrolling parent never takes the gesture from the
        // pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void startScroll() {
        // Dropping any pending start first keeps a single loop running however often this is
        // called.
        mHandler.removeMessages(MSG_START);
        mHandler.sendEmptyMessageDelayed(MSG_START, DEFAULT_INTERVAL);
    }

    public void stopScroll() {
        // Queued rather than immediate, so the stop runs when the Handler reaches it.
        mHandler.sendEmptyMessage(MSG_STOP);
    }

    private void scrollToNext() {
        // An adapter must be set before the first tick. For example, with 4 pages, from page 3
        // next becomes 4, which wraps to 0.
        int count = getAdapter().getCount();
        if (count > 1) {
            int next = getCurrentItem() + 1;
            if (next >= count) {
                next = 0;
            }
            setCurrentItem(next);
        }
    }

    private void setScroller(Scroller scroller) {
        try {
            // Swaps ViewPager's private scroller by reflection. If the field cannot be found or
            // set, the stack trace is printed and the stock scroller with its own durations stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
