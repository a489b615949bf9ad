// Stand-in for the maker's widget library com.gikoo5lib (not served): the items of a wheel view.
package com.gikoo5lib.widget.wheelview;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /** Longest item's length in characters, or 0 when unknown. */
    int getMaximumLength();
}
