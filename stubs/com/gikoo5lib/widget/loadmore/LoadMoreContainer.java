// Stand-in for the maker's widget library com.gikoo5lib (not served): a list container that asks
// its handler for more rows.
package com.gikoo5lib.widget.loadmore;

public interface LoadMoreContainer {
    /** emptyResult: the list has nothing; hasMore: another page can be loaded. */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
