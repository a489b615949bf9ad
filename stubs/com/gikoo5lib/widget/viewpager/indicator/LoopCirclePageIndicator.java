// Stand-in for the maker's widget library com.gikoo5lib (not served): circle indicator for a
// looping pager: one dot per real page of a LoopPageIndicator adapter.
package com.gikoo5lib.widget.viewpager.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.gikoo5lib.widget.viewpager.LoopPageIndicator;

public class LoopCirclePageIndicator extends CirclePageIndicator {

    public LoopCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getPageCount(PagerAdapter adapter) {
        return adapter instanceof LoopPageIndicator ? ((LoopPageIndicator) adapter).getRealCount()
                : adapter.getCount();
    }
}
