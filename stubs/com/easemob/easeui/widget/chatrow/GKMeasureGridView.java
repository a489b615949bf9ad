// Stand-in for the EaseUI 2 library (com.easemob.easeui.widget.chatrow.GKMeasureGridView): a grid
// that takes the full height of its cells, for use inside a list row.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GKMeasureGridView extends GridView {
    public GKMeasureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
