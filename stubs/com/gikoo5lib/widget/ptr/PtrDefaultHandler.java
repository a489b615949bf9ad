// Stand-in for the maker's widget library com.gikoo5lib (not served): the usual pull-down check.
package com.gikoo5lib.widget.ptr;

import android.view.View;
import android.widget.AbsListView;

public class PtrDefaultHandler {

    /** True when the content shows its top, so pulling down should pull the frame. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return !content.canScrollVertically(-1);
    }
}
