// Stand-in for the maker's widget library com.gikoo5lib (not served): a wheel of text items with
// the current one in the middle. Dragging turns it item by item (round and round when cyclic) and
// a tap on a shown item turns it there; each change of the current item is told to the listeners.
package com.gikoo5lib.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private WheelAdapter mAdapter;
    private int mCurrent;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    /** Drag offset of the wheel in pixels, less than an item either way. */
    private float mOffset;
    private float mDownY;
    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (40 * density);
        mPaint.setTextSize(18 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(density);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mCurrent = Math.max(0, Math.min(mCurrent, count() - 1));
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    /** Cyclic wheels wrap the index round; others keep it within the items. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index != mCurrent) {
            int old = mCurrent;
            mCurrent = index;
            for (OnWheelChangedListener listener : mListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private boolean canTurn(int step) {
        int next = mCurrent + step;
        return count() > 0 && (mCyclic || (next >= 0 && next < count()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < count(); i++) {
            width = Math.max(width, mPaint.measureText(String.valueOf(mAdapter.getItem(i))));
        }
        setMeasuredDimension(resolveSize((int) width + 2 * mItemHeight, widthMeasureSpec),
                resolveSize(mVisibleItems * mItemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float center = getHeight() / 2f;
        float x = getWidth() / 2f;
        mPaint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mPaint);
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = mCurrent + i;
            if (mCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = center + i * mItemHeight + mOffset;
            float distance = Math.min(1f, Math.abs(y - center) / (half * mItemHeight));
            mPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            mPaint.setAlpha((int) (255 * (1 - distance)));
            canvas.drawText(String.valueOf(mAdapter.getItem(index)), x,
                    y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down brings the items above into the middle.
                while (mOffset > mItemHeight / 2f && canTurn(-1)) {
                    setCurrentItem(mCurrent - 1);
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2f && canTurn(1)) {
                    setCurrentItem(mCurrent + 1);
                    mOffset += mItemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - mDownY) < mItemHeight / 4f) {
                    int step = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    if (canTurn(step)) {
                        setCurrentItem(mCurrent + step);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
