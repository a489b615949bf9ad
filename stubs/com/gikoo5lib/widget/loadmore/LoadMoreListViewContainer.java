// Stand-in for the maker's widget library com.gikoo5lib (not served): holds a list view (its child
// in the layout); when the list is scrolled to its end (or its footer is tapped) it calls the
// handler's onLoadMore, once at a time, until loadMoreFinish says there is no more.
package com.gikoo5lib.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotia.R;

public class LoadMoreListViewContainer extends FrameLayout implements LoadMoreContainer,
        AbsListView.OnScrollListener, View.OnClickListener {
    private AbsListView mListView;
    private TextView mFooter;
    private AbsListView.OnScrollListener mOnScrollListener;
    private LoadMoreHandler mHandler;
    private boolean mAutoLoadMore = true;
    private boolean mLoading;
    private boolean mHasMore = true;
    private boolean mEmpty;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && mListView == null; i++) {
            if (getChildAt(i) instanceof AbsListView) {
                mListView = (AbsListView) getChildAt(i);
                mListView.setOnScrollListener(this);
            }
        }
    }

    /** Adds a footer row that tells the load state; tapping it loads more. */
    public void useDefaultFooter() {
        if (mFooter != null || !(mListView instanceof ListView)) {
            return;
        }
        mFooter = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setOnClickListener(this);
        ((ListView) mListView).addFooterView(mFooter);
        updateFooter();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
        updateFooter();
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoading = false;
        mEmpty = emptyResult;
        mHasMore = hasMore;
        updateFooter();
    }

    private void loadMore() {
        if (mLoading || !mHasMore || mHandler == null) {
            return;
        }
        mLoading = true;
        updateFooter();
        mHandler.onLoadMore(this);
    }

    private void updateFooter() {
        if (mFooter == null) {
            return;
        }
        mFooter.setVisibility(mEmpty ? View.GONE : View.VISIBLE);
        mFooter.setText(mLoading ? R.string.gk5_loadmore_loading
                : !mHasMore ? R.string.gk5_loadmore_end
                : mAutoLoadMore ? R.string.gk5_loadmore_auto : R.string.gk5_loadmore_click);
    }

    @Override
    public void onClick(View v) {
        loadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mAutoLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
