// Stand-in for the maker's widget library com.gikoo5lib (not served): a grid that measures all its
// rows (for use inside scrolling parents) and can be made to ignore touches.
package com.gikoo5lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MeasureGridView extends GridView {
    private boolean mTouchable = true;

    public MeasureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: touches pass to the views behind the grid. */
    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mTouchable && super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
