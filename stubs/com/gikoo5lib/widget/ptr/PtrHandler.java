// Stand-in for the maker's widget library com.gikoo5lib (not served): the pull-to-refresh
// frame's handler.
package com.gikoo5lib.widget.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
