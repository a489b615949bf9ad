/*
 * By default this expandable list measures tall enough to show every row, so an enclosing scroll
 * view does the scrolling. setMeasureHeight(false) switches back to the normal list measure.
 */
package com.prirotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可嵌套在滚动视图里的 ExpandableListView：量高时展开全部行（默认），setMeasureHeight(false) 时按普通列表量高
 */
public class NestedExpandableListView extends ExpandableListView {

    private boolean isMeasureHeight = true;

    public NestedExpandableListView(Context context) {
        super(context);
    }

    public NestedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasureHeight(boolean measureHeight) {
        isMeasureHeight = measureHeight;
        // Measures again at once, so the new mode takes effect without waiting for another layout
        // pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isMeasureHeight) {
            // An AT_MOST spec with the largest size a MeasureSpec can hold lets the list report
            // the full height of all its rows. The shift keeps the size clear of the two bits that
            // carry the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
