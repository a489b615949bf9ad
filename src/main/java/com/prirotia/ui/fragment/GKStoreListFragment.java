/*
 * Shows a pull-to-refresh, auto-paging list of job entries fetched as JSON, with an ad carousel in
 * the list header. Callers set filter fields (city, keywords, district, sort, brands, position)
 * through setFilter, doJumpData or changeCity. doSearch(true) builds a query URL from those fields
 * and replaces the list, while doSearch(false) follows the server's "next" URL and appends a page.
 * Both share one callback that updates mDataList, restores the scroll position, tracks paging and
 * switches between the list and the empty view. The host activity, if it implements
 * OnFilterChangedListener, receives result counts and scroll direction. The ad header is filled
 * only by loadAdInfo, which also caches one chosen ad and posts AdInfoEvent.
 */
package com.prirotia.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.StoreListAdapter;
import com.prirotia.MainApplication;
import com.prirotia.entity.SelectItem;
import com.prirotia.events.AdInfoEvent;
import com.prirotia.events.SyncJobListEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.listener.OnFilterChangedListener;
import com.prirotia.ui.activity.GKStoreDetailPager2;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.NetUtils;
import com.prirotia.view.autoscroll.AdPagerAdapter;
import com.prirotia.view.autoscroll.AutoScrollViewPager;
import com.hyphenate.easeui.cache.ACache;
import com.gikoo5lib.widget.loadmore.LoadMoreContainer;
import com.gikoo5lib.widget.loadmore.LoadMoreHandler;
import com.gikoo5lib.widget.loadmore.LoadMoreListViewContainer;
import com.gikoo5lib.widget.ptr.PtrDefaultHandler;
import com.gikoo5lib.widget.ptr.PtrFrameLayout;
import com.gikoo5lib.widget.ptr.PtrHandler;
import com.gikoo5lib.widget.ptr.header.MaterialHeader;
import com.gikoo5lib.widget.viewpager.indicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own list clicks and scroll callbacks. onScroll both tracks the position restored
 * after a refresh and decides whether swipe direction is reported.
 */
public class GKStoreListFragment extends Fragment implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private final static String TAG = GKStoreListFragment.class.getSimpleName();
    /**
     * Backing list shared with mAdapter and changed in place with clear and add, so the adapter
     * sees updates after notifyDataSetChanged; assigning a new list here would leave the adapter
     * on the old one.
     */
    private List<JSONObject> mDataList = new ArrayList<JSONObject>();
    private StoreListAdapter mAdapter;
    /**
     * Filter values; doSearch leaves any null or empty one out of the query.
     */
    private String mCityId;
    private String mKeywords;
    private String mDistrictId;
    private String mSortType;
    private String mPositionId;
    private ListView mJobListView;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Full URL of the next page, taken from the response's "next" field; empty or null means no
     * further pages, and setPageEmpty resets it.
     */
    private String mNextUrl;
    private String mBrandIds;
    private OnFilterChangedListener mFilterChangedListener;
    /**
     * True only while the list holds more items than fit on screen; swipe direction is reported
     * only then.
     */
    private boolean isScroll = false;
    private TextView mEmptyView;
    private ACache mACache;
    /**
     * Carousel page interval in milliseconds.
     */
    private final int SCROLL_DURATION = 3000;

    /**
     * The flag goes into the arguments so it survives fragment re-creation; in search mode no list
     * is loaded until a filter or search call.
     */
    public static final GKStoreListFragment newInstance(boolean isSearchMode) {
        GKStoreListFragment fragment = new GKStoreListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_search_mode", isSearchMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    private boolean isSearchMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSearchMode = bundle.getBoolean("is_search_mode", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gk_store_list_fragment, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Obtained before initDatas because initDatas and doSearch read city and location from
        // this cache; initViews runs first because doSearch touches the views.
        mACache = ACache.get(MainApplication.getInstance());
        if (!isSearchMode) {
            initDatas();
        }
        // Balanced by unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers SyncJobListEvent here by method name; it reloads the first page with the
     * current filters.
     */
    public void onEvent(SyncJobListEvent event) {
        doSearch(true);
    }

    /**
     * Stays null until an ad response arrives; onPause and onResume test it before touching
     * auto-scroll.
     */
    private List<JSONObject> mAdList;
    private AdPagerAdapter mAdAdapter;
    private AutoScrollViewPager mAdViewPager;
    private CirclePageIndicator mAdIndicator;
    private View mAdLayout;

    private void initViews() {
        // getView() is non-null here only because this runs from onViewCreated.
        mJobListView = (ListView) getView().findViewById(R.id.city_list);
        mPtrFrameLayout = (PtrFrameLayout) getView().findViewById(
                R.id.city_list_ptr_frame);
        mEmptyView = (TextView) getView().findViewById(R.id.empty_view);
        // Hidden until a response comes back empty or a request fails.
        mEmptyView.setVisibility(View.GONE);
        View headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_stub_header, mJobListView, false);
        mAdLayout = headView.findViewById(R.id.ad_layout);
        mAdViewPager = (AutoScrollViewPager) mAdLayout
                .findViewById(R.id.ad_viewpager);
        mAdIndicator = (CirclePageIndicator) mAdLayout
                .findViewById(R.id.ad_indicator);
        mAdViewPager.setInterval(SCROLL_DURATION);

        // Added before setAdapter below, which older ListView versions require; the header also
        // shifts item positions by one, which onItemClick accounts for through
        // parent.getAdapter().
        mJobListView.addHeaderView(headView);

        MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int size = getActivity().getResources().getDimensionPixelSize(
                R.dimen.filter_bar_size);
        // Top padding adds the filter bar height plus 30 px, so the refresh spinner is drawn that
        // far down.
        header.setPadding(0, size + 30, 0, 30);
        header.setPtrFrameLayout(mPtrFrameLayout);

        // The spinner stays at least 1000 ms and the header closes over 500 ms.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(500);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                    View header) {
                // A pull may start only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mJobListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each refresh reloads page one; both request callbacks call refreshComplete to
                // end the animation.
                doSearch(true);
            }
        });

        mLoadMoreListViewContainer = (LoadMoreListViewContainer) getView()
                .findViewById(R.id.city_list_loadmore_container);
        mLoadMoreListViewContainer.useDefaultFooter();
        mLoadMoreListViewContainer
                .setLoadMoreHandler(new LoadMoreHandler() {

                    @Override
                    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                        // Fetches the next page from mNextUrl, or stops at once if there is none.
                        doSearch(false);
                    }
                });
        // Report the vertical scroll direction to the listener while the list is scrollable
        mJobListView.setOnTouchListener(new View.OnTouchListener() {
            // distanceY is the previous touch y minus the current one, so a finger moving up gives
            // a positive value and onDirectionChanged(true); moving down gives false. Zero reports
            // nothing.
            private GestureDetector mDetector = new GestureDetector(
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
                            if (isScroll) {
                                if (distanceY < 0) {
                                    if (mFilterChangedListener != null) {
                                        mFilterChangedListener
                                                .onDirectionChanged(false);
                                    }
                                } else if (distanceY > 0) {
                                    if (mFilterChangedListener != null) {
                                        mFilterChangedListener
                                                .onDirectionChanged(true);
                                    }
                                }
                            }

                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                // Returns false so the ListView still handles every touch for scrolling and
                // clicks.
                return false;
            }
        });
        // Scroll events reach this fragment's onScroll through the container.
        mLoadMoreListViewContainer.setOnScrollListener(this);
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        // The adapter wraps mDataList, so every later list change must go through that same list
        // object.
        mAdapter = new StoreListAdapter(getActivity(), mDataList,
                R.layout.store_list_item);
        mJobListView.setAdapter(mAdapter);
        mJobListView.setOnItemClickListener(this);
    }

    /**
     * Uses the cached city, falling back to SelectItem.DEFAULT_CITY, and sorts by distance when
     * both coordinates are cached, otherwise by time; it then loads page one.
     */
    private void initDatas() {
        SelectItem selectItem = (SelectItem) mACache
                .getAsObject("current_city");
        if (selectItem == null) {
            selectItem = SelectItem.DEFAULT_CITY;
        }
        mCityId = selectItem.getId();

        String mLatitude = mACache.getAsString("current_latitude");
        String mLongitude = mACache.getAsString("current_longitude");
        // Only presence is tested here, while doSearch adds the loc parameter only when both
        // strings are non-empty.
        if (mLatitude != null && mLongitude != null) {
            mSortType = SelectItem.SORT_DISTANCE.getId();
        } else {
            mSortType = SelectItem.SORT_TIME.getId();
        }
        doSearch(true);
    }

    /**
     * Clears items and paging and hides both the list and the empty view, so a later load-more
     * stops at once until a refresh.
     */
    public void setPageEmpty() {
        mNextUrl = null;
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(View.GONE);
        mJobListView.setVisibility(View.GONE);
    }

    /**
     * Only stores the city; nothing reloads until a search, and loadAdInfo also builds its URL
     * from this value.
     */
    public void changeCity(String cityId) {
        this.mCityId = cityId;
    }

    /**
     * Same as the six-argument form with the position filter cleared.
     */
    public void setFilter(String cityId, String keywords, String districtId,
            String sortType, String brands) {
        setFilter(cityId, keywords, districtId, sortType, brands, null);
    }

    /**
     * Every field is overwritten, so passing null removes that filter. The header animation is
     * scheduled 300 ms later and a first-page request starts immediately.
     */
    public void setFilter(String cityId, String keywords, String districtId,
            String sortType, String brands, String positionId) {
        this.mCityId = cityId;
        this.mKeywords = keywords;
        this.mDistrictId = districtId;
        this.mSortType = sortType;
        this.mBrandIds = brands;
        this.mPositionId = positionId;
        Log.i("setFilter", String.format("%s,%s,%s,%s,[%s],%s", mCityId,
                mKeywords, mDistrictId, mSortType, mBrandIds, positionId));
        mPtrFrameLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh();
            }
        }, 300);
        doSearch(true);
    }

    /**
     * Keeps city and sort, clears keyword and district, and replaces brand and position before
     * reloading page one.
     */
    public void doJumpData(String positionId, String brandId) {
        this.mKeywords = null;
        this.mDistrictId = null;
        this.mBrandIds = brandId;
        this.mPositionId = positionId;
        doSearch(true);
    }

    public void doSearch() {
        doSearch(true);
    }

    /**
     * For a refresh, each non-empty filter is appended to GET_JOB_LIST as "&name=value". Example:
     * city "12" and keywords "a b" give GET_JOB_LIST + "&city=12&keyword=a+b". A load-more uses
     * mNextUrl unchanged.
     */
    public void doSearch(final boolean isRefresh) {

        Log.e(TAG, "doSearch");
        String url = null;
        if (isRefresh) {
            url = GKApi.GET_JOB_LIST;

            if (!TextUtils.isEmpty(mCityId)) {
                url += "&city=" + mCityId;
            }
            if (!TextUtils.isEmpty(mKeywords)) {
                try {
                    // Only the keyword is URL-encoded, using form encoding where a space becomes
                    // '+'; the other values are appended as they are.
                    url += "&keyword=" + URLEncoder.encode(mKeywords, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is supported on every Java platform, so in practice this branch does
                    // not run; if it did, the keyword would be left out.
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(mDistrictId)) {
                url += "&district=" + mDistrictId;
            }
            if (!TextUtils.isEmpty(mBrandIds)) {
                url += "&brands=" + mBrandIds;
            }
            if (!TextUtils.isEmpty(mSortType)) {
                url += "&sort=" + mSortType;
            }
            if (!TextUtils.isEmpty(mPositionId)) {
                url += "&position=" + mPositionId;
            }
            String mLatitude = mACache.getAsString("current_latitude");
            String mLongitude = mACache.getAsString("current_longitude");
            if (!GKUtils.isStringEmpty(mLatitude)
                    && !GKUtils.isStringEmpty(mLongitude)) {
                // Sent as "lat,lon" in the cached string form.
                url += String.format("&loc=%s,%s", mLatitude, mLongitude);
            }

        } else {
            // With no next page, the load-more state is closed without a request.
            if (GKUtils.isStringEmpty(mNextUrl)) {
                Log.i(TAG, "next url is empty");
                mLoadMoreListViewContainer.loadMoreFinish(false, false);
                return;
            }
            url = mNextUrl;
        }

        // The tag includes the mode flag ("GET_JOB_LIST_true" or "_false"), so onDestroyView
        // cancels only this instance's kind of request.
        GKHttpApi.getInstance().get(getActivity(), url, "GET_JOB_LIST_" + isSearchMode,
                new OnJsonHttpCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Runs before the lifecycle check so the header stops even when the
                        // fragment has gone.
                        mPtrFrameLayout.refreshComplete();
                        if (response == null || getActivity() == null
                                || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        if (mFilterChangedListener != null) {
                            // optInt returns 0 when "count" is missing.
                            mFilterChangedListener.onFilterCountChanged(response
                                    .optInt("count"));
                        }
                        // A refresh replaces the items and a load-more appends to them.
                        if (isRefresh) {
                            mDataList.clear();
                        }
                        JSONArray list = response.optJSONArray("results");
                        if (list != null && list.length() > 0) {
                            int length = list.length();
                            for (int i = 0; i < length; i++) {
                                // optJSONObject yields null for non-object entries and those nulls
                                // are still added; onItemClick skips a null item.
                                mDataList.add(list.optJSONObject(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Restore the previous scroll position after a refresh
                        if (isRefresh && !mDataList.isEmpty()) {
                            if (mLastPosition > 0) {
                                if (mLastPosition > mDataList.size()) {
                                    mJobListView.setSelection(mDataList
                                            .size() - 1);
                                } else if (mLastPosition > 0) {
                                    mJobListView.setSelection(mLastPosition);
                                } else {
                                    mJobListView.setSelection(0);
                                }
                            }
                        }
                        // optString gives "" when "next" is absent, which TextUtils.isEmpty treats
                        // as no more pages.
                        mNextUrl = response.optString("next");
                        if (TextUtils.isEmpty(mNextUrl)) {
                            // The second argument tells the container whether more pages exist,
                            // and the first whether the list is empty.
                            mLoadMoreListViewContainer.loadMoreFinish(
                                    mDataList.isEmpty(), false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(
                                    mDataList.isEmpty(), true);
                        }
                        // An empty result shows the empty message in place of the list.
                        if (mDataList.size() == 0) {
                            showEmpty(R.string.job_list_empty);
                        } else {
                            mJobListView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error,
                            boolean isTokenExpired) {
                        Log.e("search failure ", "" + error);
                        mPtrFrameLayout.refreshComplete();
                        // Existing items are kept, but showEmpty hides the list, so a failed
                        // load-more also replaces the visible list with an error message.
                        mLoadMoreListViewContainer.loadMoreFinish(
                                mDataList.isEmpty(), true);
                        // The message depends on whether NetUtils classifies the error as a
                        // network error.
                        if (NetUtils.isNetError(error)) {
                            showEmpty(R.string.common_net_error);
                        } else {
                            showEmpty(R.string.common_load_error);
                        }
                    }
                });
    }

    /**
     * Hides the list, shows the empty view and sets its text from a string resource.
     */
    private void showEmpty(int resid) {
        mJobListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(resid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter returned by parent.getAdapter() includes the header, so positions map to the
        // right item; a header tap yields null and is ignored.
        JSONObject info = (JSONObject) parent.getAdapter().getItem(position);
        if (info != null) {
            Intent intent = new Intent(getActivity(),
                    GKStoreDetailPager2.class);
            // The detail screen receives the item's id as a "job=<id>" query string.
            intent.putExtra("job_query", "job=" + info.optString("id"));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.store_push_in,
                    R.anim.zoom_full_out);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending list and ad requests so their callbacks do not touch released views;
        // unregister balances onViewCreated.
        GKHttpApi.getInstance().cancelAll("GET_JOB_LIST_" + isSearchMode);
        GKHttpApi.getInstance().cancelAll("GET_ADVERTISEMENT");
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements the interface is kept; otherwise every listener call is
        // skipped by its null check.
        if (activity instanceof OnFilterChangedListener) {
            mFilterChangedListener = (OnFilterChangedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so late callbacks do not reach a detached activity.
        mFilterChangedListener = null;
        super.onDetach();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * -1 until the first scroll callback, meaning no position to restore.
     */
    private int mLastPosition = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // When every item is visible, the list cannot scroll and direction reports stop.
        if (visibleItemCount == totalItemCount) {
            isScroll = false;
        } else {
            isScroll = true;
        }
        mLastPosition = firstVisibleItem;
    }

    @Override
    public void onPause() {
        // Auto-scroll runs only with more than one ad, matching the rule in dealAdResult.
        if (mAdViewPager != null && mAdList != null && mAdList.size() > 1) {
            mAdViewPager.stopAutoScroll();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAdViewPager != null && mAdList != null && mAdList.size() > 1) {
            mAdViewPager.startAutoScroll();
        }
        super.onResume();
    }

    /**
     * Loads ads for the current city; a failure is handled the same way as an empty result.
     */
    public void loadAdInfo() {
        GKHttpApi.getInstance().get(getActivity(),
                String.format(GKApi.GET_ADVERTISEMENT, mCityId),
                "GET_ADVERTISEMENT", new OnJsonHttpCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        dealAdResult(response);
                    }

                    @Override
                    public void onFailure(VolleyError error,
                            boolean isTokenExpired) {
                        dealAdResult(null);
                    }
                });
    }

    /**
     * Rebuilds the ad list and caches the first item flagged "is_head_line", or else the first
     * item. Example: items A, B (headline), C (headline) cache B.
     */
    private void dealAdResult(JSONObject response) {
        mAdList = new ArrayList<JSONObject>();
        JSONObject mapAd = null;
        // Removed first, so an empty or failed load leaves no stale cached ad.
        mACache.remove("ad_show_data");
        if (response != null) {
            JSONArray list = response.optJSONArray("results");
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (mapAd == null && item.optBoolean("is_head_line")) {
                        mapAd = item;
                    }
                    mAdList.add(item);
                }
                if (mapAd == null) {
                    mapAd = mAdList.get(0);
                }
                ACache.get(getActivity()).put("ad_show_data", mapAd);
            }
        }
        // No ads hides the whole header; one ad shows it without an indicator or auto-scroll.
        if (mAdList.isEmpty()) {
            mAdLayout.setVisibility(View.GONE);
        } else {
            mAdLayout.setVisibility(View.VISIBLE);
            if (mAdList.size() > 1) {
                mAdIndicator.setVisibility(View.VISIBLE);
                mAdViewPager.startAutoScroll();
            } else {
                mAdIndicator.setVisibility(View.GONE);
                mAdViewPager.stopAutoScroll();
            }
        }
        // Posted after the cache is updated, so subscribers read the new "ad_show_data".
        EventBus.getDefault().post(new AdInfoEvent());
        // A new adapter is created on every load, and the indicator is re-bound to the pager.
        mAdAdapter = new AdPagerAdapter(getActivity(), mAdList);
        mAdViewPager.setAdapter(mAdAdapter);
        mAdIndicator.setViewPager(mAdViewPager);
    }
}
