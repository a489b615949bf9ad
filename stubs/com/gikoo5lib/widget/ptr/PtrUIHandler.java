// Stand-in for the maker's widget library com.gikoo5lib (not served): what a pull-to-refresh
// header is told as the frame is pulled and refreshes.
package com.gikoo5lib.widget.ptr;

public interface PtrUIHandler {
    /** percent: pulled distance over header height; refreshing: the handler is refreshing. */
    void onUIPositionChange(PtrFrameLayout frame, float percent, boolean refreshing);
}
