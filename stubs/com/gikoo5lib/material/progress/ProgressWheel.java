// Stand-in for the maker's widget library com.gikoo5lib (not served): a loading wheel, an arc that
// spins while the view is shown (or, for subclasses, stands at a given fraction).
package com.gikoo5lib.material.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    protected final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mSize;
    /** Fraction of the circle to draw still; below 0 the arc spins. */
    private float mProgress = -1;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSize = (int) (40 * density);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(3 * density);
        mBarPaint.setColor(0xFF5AB4E6);
    }

    protected void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(mSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = (Math.min(w, h) - mBarPaint.getStrokeWidth()) / 2;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        if (mProgress >= 0) {
            canvas.drawArc(mOval, -90, 360 * mProgress, false, mBarPaint);
        } else {
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(mOval, start, 270, false, mBarPaint);
            postInvalidateOnAnimation();
        }
    }
}
