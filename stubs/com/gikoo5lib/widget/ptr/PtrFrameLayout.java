// Stand-in for the maker's widget library com.gikoo5lib (not served): pull-to-refresh frame.
// Pulling its content down (when the handler allows) draws the header into view; letting go past
// the header's height (or reaching it, in pull-to-refresh mode) calls the handler's
// onRefreshBegin, and refreshComplete closes the header again.
package com.gikoo5lib.widget.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends FrameLayout {
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
    private PtrHandler mHandler;
    private View mHeader;
    private int mOffset;
    private boolean mRefreshing;
    private boolean mDragging;
    private boolean mPullToRefresh;
    private int mLoadingMinTime = 500;
    private int mDurationToCloseHeader = 1000;
    private long mRefreshStart;
    private float mLastY;
    private ValueAnimator mAnimator;
    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mRefreshing = false;
            animateTo(0, mDurationToCloseHeader);
        }
    };

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(header);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        mUIHandlers.add(handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        mHandler = handler;
    }

    /** True: refresh as soon as the header is fully pulled out; false: when let go there. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /** The header stays open at least this long (ms) after a refresh begins. */
    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void autoRefresh() {
        if (!mRefreshing) {
            beginRefresh();
        }
    }

    public void refreshComplete() {
        if (!mRefreshing) {
            return;
        }
        long left = mLoadingMinTime - (SystemClock.uptimeMillis() - mRefreshStart);
        removeCallbacks(mComplete);
        if (left > 0) {
            postDelayed(mComplete, left);
        } else {
            mComplete.run();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    private void beginRefresh() {
        mRefreshing = true;
        mRefreshStart = SystemClock.uptimeMillis();
        animateTo(headerHeight(), 200);
        if (mHandler != null) {
            mHandler.onRefreshBegin(this);
        }
    }

    private void animateTo(int target, int duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
        moveTo(mOffset);
    }

    private void moveTo(int offset) {
        mOffset = Math.max(0, offset);
        requestLayout();
        float percent = headerHeight() == 0 ? 0 : (float) mOffset / headerHeight();
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, percent, mRefreshing);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = content();
        if (content != null) {
            content.offsetTopAndBottom(mOffset);
        }
        if (mHeader != null) {
            mHeader.offsetTopAndBottom(mOffset - mHeader.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                if (mRefreshing || mHandler == null) {
                    break;
                }
                if (mDragging ? dy > 0 || mOffset > 0
                        : dy > 0 && mHandler.checkCanDoRefresh(this, content(), mHeader)) {
                    if (!mDragging) {
                        mDragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    moveTo(mOffset + (int) (dy / 2));
                    if (mPullToRefresh && mOffset >= headerHeight()) {
                        mDragging = false;
                        beginRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= headerHeight() && headerHeight() > 0) {
                        beginRefresh();
                    } else {
                        animateTo(0, mDurationToCloseHeader);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
