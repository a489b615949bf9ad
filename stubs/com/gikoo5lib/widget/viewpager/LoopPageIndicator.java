// Stand-in for the maker's widget library com.gikoo5lib (not served): a pager adapter that loops
// over its real pages; loop indicators show that many dots.
package com.gikoo5lib.widget.viewpager;

public interface LoopPageIndicator {
    int getRealCount();
}
