// Stand-in for the maker's widget library com.gikoo5lib (not served): a pull-to-refresh header,
// an arc that grows as the frame is pulled and spins through the scheme colours while refreshing.
package com.gikoo5lib.widget.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.gikoo5lib.material.progress.ProgressWheel;
import com.gikoo5lib.widget.ptr.PtrFrameLayout;
import com.gikoo5lib.widget.ptr.PtrUIHandler;

public class MaterialHeader extends ProgressWheel implements PtrUIHandler {
    private int[] mColors = {0xFF5AB4E6};
    private PtrFrameLayout mFrame;
    private boolean mRefreshing;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgress(0);
    }

    public void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors;
            mBarPaint.setColor(colors[0]);
        }
    }

    /** The frame whose pulls this header follows. */
    public void setPtrFrameLayout(PtrFrameLayout frame) {
        mFrame = frame;
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, float percent, boolean refreshing) {
        if (mFrame != null && frame != mFrame) {
            return;
        }
        mRefreshing = refreshing;
        setProgress(refreshing ? -1 : Math.min(percent, 1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRefreshing) {
            mBarPaint.setColor(mColors[(int) (SystemClock.uptimeMillis() / 1000 % mColors.length)]);
        }
        super.onDraw(canvas);
    }
}
