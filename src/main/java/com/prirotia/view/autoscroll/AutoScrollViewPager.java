package com.prirotia.view.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 定时翻页的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int MSG_SCROLL = 0;

    private long mInterval = 1500;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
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
        mHandler.removeMessages(MSG_SCROLL);
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mInterval);
    }

    public void stopAutoScroll() {
        mHandler.removeMessages(MSG_SCROLL);
    }
}
