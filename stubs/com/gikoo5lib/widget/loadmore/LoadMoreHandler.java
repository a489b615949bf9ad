// Stand-in for the maker's widget library com.gikoo5lib (not served): loads the next page.
package com.gikoo5lib.widget.loadmore;

public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
