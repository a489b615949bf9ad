/*
 * Shows a paged list of jobs, or of stores with their jobs, in one of three modes (list, search,
 * collection), loaded over HTTP and kept in an expandable list. onViewCreated runs initView, then
 * initData, which sets the adapter and starts the first load in every mode but search. doSearch
 * picks an endpoint and asks genApiUrl for either a fresh filter-built URL or the stored next-page
 * URL. The result goes to listPosition (one job per group row) or foldPosition (stores as groups
 * with jobs as children). Both fill mGroupList and mChildList, which are the same lists given to
 * the adapter. Scroll callbacks drive the title bar alpha, pull-to-refresh enabling and direction
 * callbacks, and EventBus events trigger reloads or removals.
 */
package com.prirotia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.StoreListExAdapter;
import com.prirotia.app.Constants;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.entity.FilterItem;
import com.prirotia.events.FavoriteEvent;
import com.prirotia.events.ResultCountEvent;
import com.prirotia.events.SyncJobListEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.listener.OnDirectionChangedListener;
import com.prirotia.listener.OnHeaderScrollChangedListener;
import com.prirotia.ui.activity.GKAdPosterDetailPager;
import com.prirotia.ui.activity.GKStoreDetailPager2;
import com.hyphenate.easeui.http.GKApi;
import com.prirotia.utils.GKStatistic;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.NetUtils;
import com.prirotia.view.GKAutoScrollPoster;
import com.prirotia.view.NestedExpandableListView;
import com.prirotia.view.PosterTransformer;
import com.prirotia.view.autoscroll.AdPagerAdapter;
import com.prirotia.view.autoscroll.LoopLinePageIndicator;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.widget.loadmore.LoadMoreContainer;
import com.gikoo5lib.widget.loadmore.LoadMoreHandler;
import com.gikoo5lib.widget.loadmore.LoadMoreListViewContainer;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 职位列表
 */
public class GKStoreListFragment2 extends Fragment implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
        LoadMoreHandler, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * 职位列表模式
     * 支持筛选
     */
    public static final int MODE_LIST = 0;

    /**
     * 搜索模式
     */
    public static final int MODE_SEARCH = 1;


    /**
     * 收藏模式
     */
    public static final int MODE_COLLECTION = 2;

    /**
     * 列表模式
     */
    private int mModeType;

    /**
     * Title bar backdrop; in list mode updateBarStatus sets its alpha on each scroll, and in
     * search and collection modes it starts fully transparent.
     */
    private View mTitleBarBg;

    private NestedExpandableListView mExListView;
    private TextView mEmptyView;
    private View mEmptyStub;

    /**
     * 广告
     */
    private View mHeadView;
    /**
     * The poster pager, indicator and adapter exist only in list mode, so they stay null in the
     * other modes and are null-checked before use.
     */
    private GKAutoScrollPoster mAdViewPager;
    private LoopLinePageIndicator mAdIndicator;
    private AdPagerAdapter mAdAdapter;
    private List<JSONObject> mAdList;

    /**
     * Groups and their children are paired by index: child list i belongs to group i in folded
     * mode, while flat loads add no children at all.
     */
    private List<JSONObject> mGroupList = new ArrayList<>();
    private List<List<JSONObject>> mChildList = new ArrayList<>();
    private StoreListExAdapter mStoreExAdapter;
    private LoadMoreListViewContainer mLoadMoreLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 用于第一次进来的时候显示广告
     */
    private boolean isFirstLoad = true;

    /**
     * Next-page URL from the last response's "next" field; when empty, load-more stops and
     * genApiUrl returns null for non-refresh calls.
     */
    private String mNextUrl;
    /**
     * Shared filter; setFilter() returns it for the caller to change in place, and a sort type of
     * 0 selects the folded store layout.
     */
    private FilterItem mFilterItem = new FilterItem();
    /**
     * First visible flat position from onScroll, used after a refresh that is not a filter change
     * to put the user back near where they were.
     */
    private int mLastPosition = -1;

    /**
     * True when not every row fits on screen; direction callbacks are only sent while it is true.
     */
    private boolean isListScrollable = false;
    private OnDirectionChangedListener mDirectionChangedListener;
    private OnHeaderScrollChangedListener mHeaderScrollChangedListener;
    /**
     * 是否显示职位个数
     */
    private boolean isShowJobCount = false;

    /**
     * 创建实例
     *
     * @param mode
     * @return
     */
    public static final GKStoreListFragment2 newInstance(int mode) {
        // The mode goes into the arguments bundle so it survives fragment recreation; onCreate
        // reads it back from there.
        GKStoreListFragment2 fragment = new GKStoreListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("mode_type", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance: without arguments getArguments() returns
        // null and this line throws.
        mModeType = getArguments().getInt("mode_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // Collection mode inflates the nested layout; list and search share the plain one.
        return MODE_COLLECTION == mModeType ? inflater.inflate(R.layout.gk_store_list_fragment2_nested,
                container, false) : inflater.inflate(R.layout.gk_store_list_fragment2,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since initData sets the adapter on the list view that initView
        // looks up and configures.
        initView();
        initData();
        EventBus.getDefault().register(this);

        // Posters are shown once on the first view; if updateAdInfo arrived earlier, its stored
        // list is shown here, and later calls show posters right away.
        if (isFirstLoad) {
            showAdReuslt();
            isFirstLoad = false;
        }
    }

    @Override
    public void onPause() {
        // Auto-scroll only runs with more than one poster, matching showAdReuslt, so pause and
        // resume only touch it in that case.
        if (mAdViewPager != null && mAdList != null && mAdList.size() > 1) {
            mAdViewPager.stopScroll();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAdViewPager != null && mAdList != null && mAdList.size() > 1) {
            mAdViewPager.startScroll();
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so each view lifetime holds exactly one
        // registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initView() {
        mTitleBarBg = getView().findViewById(R.id.title_bar_bg);
        mExListView = (NestedExpandableListView) getView().findViewById(android.R.id.list);

        if (mModeType != MODE_COLLECTION) {
            mExListView.setMeasureHeight(false);
        }

        mEmptyStub = getView().findViewById(R.id.head_stub);
        mEmptyView = (TextView) getView().findViewById(R.id.empty_view);

        mEmptyView.setOnClickListener(this);

        //职位列表---头部广告
        if (mModeType == MODE_LIST) {
            // The header is inflated against the list for layout params but not attached; it is
            // added as a header before initData calls setAdapter, which older platform versions
            // require.
            mHeadView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_stub_header2, mExListView, false);

            mAdViewPager = (GKAutoScrollPoster) mHeadView.findViewById(R.id.ad_viewpager);
            mAdIndicator = (LoopLinePageIndicator) mHeadView.findViewById(R.id.ad_indicator);

            mAdViewPager.setPageTransformer(true, new PosterTransformer());
            // In list mode the stub keeps its space but is hidden; the other modes remove it from
            // layout entirely.
            mEmptyStub.setVisibility(View.INVISIBLE);

            mExListView.addHeaderView(mHeadView);
            //搜索列表和收藏列表
        } else if (mModeType == MODE_COLLECTION || mModeType == MODE_SEARCH) {
            mEmptyStub.setVisibility(View.GONE);
            mTitleBarBg.setAlpha(0.0f);
        }

        mExListView.setOnTouchListener(new View.OnTouchListener() {
            // Only watches gestures: a positive distanceY reports true, a negative one false, and
            // zero reports nothing; returning false leaves the scroll to the list.
            private GestureDetector mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceY向上滑动是同场景上为"+"
                    if (isListScrollable) {
                        if (distanceY < 0) {
                            if (mDirectionChangedListener != null) {
                                mDirectionChangedListener.onDirectionChanged(false);
                            }
                        } else if (distanceY > 0) {
                            if (mDirectionChangedListener != null) {
                                mDirectionChangedListener.onDirectionChanged(true);
                            }
                        }
                    }

                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                // Returning false keeps every touch flowing to the list, so scrolling and clicks
                // still work while the detector observes.
                return false;
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);

        int[] colors = getResources().getIntArray(R.array.google_colors);
        mSwipeRefreshLayout.setColorSchemeColors(colors);
        // The refresh spinner starts 20dp down and settles at 60dp.
        mSwipeRefreshLayout.setProgressViewOffset(false, (int) GKUtils.dp2px(getActivity(), 20),
                (int) GKUtils.dp2px(getActivity(), 60));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        if (mModeType == MODE_SEARCH) {
            // Search mode starts with pull-to-refresh off, though onScroll and showEmpty can
            // switch it back on later.
            mSwipeRefreshLayout.setEnabled(false);
        }

        mLoadMoreLayout = (LoadMoreListViewContainer) getView().findViewById(R.id.loadmore_layout);
        mLoadMoreLayout.useDefaultFooter();
        mLoadMoreLayout.setOnScrollListener(this);
        // With auto load-more on, reaching the end calls onLoadMore, which pages through mNextUrl
        // without clearing the list.
        mLoadMoreLayout.setAutoLoadMore(true);
        mLoadMoreLayout.setLoadMoreHandler(this);

        mExListView.setOnGroupClickListener(this);
        mExListView.setOnChildClickListener(this);
        if (MODE_COLLECTION == mModeType) {
            // Long-press to remove a favorite is wired only for the collection list.
            mExListView.setOnItemLongClickListener(this);
        }

    }

    private void initData() {
        // The adapter receives the fragment's own list instances, so every later in-place change
        // only needs notifyDataSetChanged.
        mStoreExAdapter = new StoreListExAdapter(getActivity(), mGroupList, mChildList);
        mExListView.setAdapter(mStoreExAdapter);

        //不是搜索模式就马上请求
        if (MODE_SEARCH != mModeType) {
            // Search mode issues no request here and waits for an outside doSearch call once the
            // filter is set.
            doSearch(true, true);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true marks the click as handled, so tapping a group opens its detail page
        // instead of collapsing or expanding it.
        showStoreDetail(true, mStoreExAdapter.getGroup(groupPosition));
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        showStoreDetail(false, mStoreExAdapter.getChild(groupPosition, childPosition));
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The job is removed only after the user confirms and the server call succeeds.
        final JSONObject item = (JSONObject) parent.getAdapter().getItem(position);

        SweetAlertDialog dialog = new SweetAlertDialog(getActivity());
        dialog.setTitleText("取消收藏该岗位？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                cancelFavorite(item);
            }
        });

        dialog.show();
        return true;
    }

    private void cancelFavorite(final JSONObject item) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", 0);//0为取消收藏
        params.put("job", item.optString("id"));

        GKHttpApi.getInstance().post(getActivity(), GKApi.POST_FAVORITES, params,
                "POST_FAVORITES", true, new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // JSONObject does not override equals, so this removes this exact
                        // instance; the list is unchanged if the row is already gone.
                        mGroupList.remove(item);
                        mStoreExAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        // On failure the row stays in place and only a toast is shown.
                        Toast.makeText(getActivity(), "取消收藏失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showStoreDetail(boolean isStore, JSONObject item) {
        if (item != null) {
            Intent target = new Intent(getActivity(), GKStoreDetailPager2.class);

            String params;

            // Flat rows and child rows are jobs; only a group row in group mode is a store.
            // Example: tapping store row with id 7 gives "store=7", and tapping its job 12 gives
            // "job=12".
            if (mStoreExAdapter.getMode() == StoreListExAdapter.MODE_SINGLE || !isStore) {
                params = "job=" + item.optString("id");
            } else {
                params = "store=" + item.optString("id");
            }

            // The market-poster flag is passed on to the detail page, as genApiUrl also does for
            // list queries.
            if (mFilterItem.isMarketPoster()) {
                params = params + "&from_market_poster=1";
            }

            target.putExtra("job_query", params);
            startActivity(target);
            getActivity().overridePendingTransition(R.anim.store_push_in, R.anim.zoom_full_out);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh clears the list and, with isFilter true, scrolls back to the first row.
        doSearch(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Load-more appends the next page and leaves the scroll position alone.
        doSearch(false, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int position, int count, int listCount) {
        // When the visible count equals the total, everything fits on screen: for example, 5 items
        // with 5 visible means no scrolling.
        if (listCount == count) {
            isListScrollable = false;
        } else {
            isListScrollable = true;
        }

        mLastPosition = position;

        // In list mode the bar fades with the header, and refresh is only allowed while the
        // header's top has not moved above the list's top.
        if (mModeType == MODE_LIST) {
            int top = mHeadView.getTop();
            mTitleBarBg.setAlpha(updateBarStatus());
            mSwipeRefreshLayout.setEnabled(top >= 0);
        }

        // This runs after the list-mode check and can override it: at the first position, refresh
        // is enabled only when the first child sits flush at the top, which can also re-enable it
        // in search mode.
        if (position == 0 && (mModeType == MODE_LIST || mModeType == MODE_SEARCH)) {
            View firstView = mExListView.getChildAt(0);
            int top = 0;
            if (firstView != null) {
                top = firstView.getTop();
            }

            mSwipeRefreshLayout.setEnabled(top == 0);
        }
    }

    private void showCountTips(int count) {
        // The count is posted only when positive and attached, and only then is the flag cleared,
        // so a zero count keeps it set for the next load.
        if (getActivity() != null && count > 0) {
            EventBus.getDefault().post(new ResultCountEvent(ResultCountEvent.ResultType.LIST_JOB, count));
            isShowJobCount = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("onHiddenChanged", "" + hidden);
    }

    private float updateBarStatus() {
        float alpha;

        // With no header (non-list modes) or hidden posters, the bar is fully opaque; mAdViewPager
        // always exists when mHeadView does.
        if (mHeadView == null || mAdViewPager.getVisibility() == View.GONE) {
            alpha = 1.0f;
        } else {
            int top = mHeadView.getTop();
            int totalDis = mHeadView.getHeight();
            // Example with a 200px header: top 0 gives 0, top -100 gives 0.5, and top -180 gives
            // 0.9, which snaps to 1.0 once above 0.85.
            alpha = 1 - (top + totalDis) * 1.0f / totalDis;
            alpha = Math.min(Math.max(0.0f, alpha), 1.0f);

            if (alpha > 0.85f) {
                alpha = 1.0f;
            }
        }

        // The listener gets the same alpha that is applied to the title bar.
        if (mHeaderScrollChangedListener != null) {
            mHeaderScrollChangedListener.onHeaderScrollChanged(alpha);
        }

        return alpha;
    }

    @Override
    public void onClick(View view) {
        if (!GKUtils.isViolentClick()) {
            // Tapping the empty or error message retries with a full refresh that scrolls to the
            // top.
            if (view == mEmptyView) {
                doSearch(true, true);
            } else if (view == mAdViewPager) {
                int pos = mAdViewPager.getCurrentItem();
                // The current pager item is reduced modulo the adapter's real poster count before
                // indexing: with 3 posters, item 7 maps to poster 1.
                JSONObject poster = mAdList.get(pos % mAdAdapter.getRealCount());

                if (!TextUtils.isEmpty(poster.optString("id"))) {
                    GKStatistic.notifyAD(poster.optString("id"), Constants.AD.TYPE_LIST_BANNER);

                    Intent posterIntent = new Intent(getActivity(), GKAdPosterDetailPager.class);
                    // Example: jump URL "u" and id "5" give "u?ad_id=5"; posters with an empty id
                    // are neither counted nor opened.
                    posterIntent.putExtra("param_ad_poster_pager", poster.optString("ad_jump_url") +
                            "?ad_id=" + poster.optString("id"));
                    getActivity().startActivity(posterIntent);
                }
            }
        }
    }

    public void setPageEmpty() {
        // Clearing the next URL makes later load-more calls stop; the empty view is hidden, so the
        // page is blank with no message.
        mNextUrl = null;
        mGroupList.clear();
        mStoreExAdapter.notifyDataSetChanged();

        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 使用第一次进来的时候，不显示广告
     *
     * @param adInfos
     */
    public void updateAdInfo(List<JSONObject> adInfos) {
        // Before the first view the list is only stored, and onViewCreated shows it later.
        mAdList = adInfos;

        if (!isFirstLoad)
            showAdReuslt();
    }

    private void showAdReuslt() {
        // Empty or missing posters hide both views; the null check covers the non-list modes,
        // where these views are never created.
        if (mAdList == null || mAdList.isEmpty()) {
            if (mAdIndicator != null && mAdViewPager != null) {
                mAdIndicator.setVisibility(View.GONE);
                mAdViewPager.setVisibility(View.GONE);
            }

            return;
        } else {
            mAdViewPager.setVisibility(View.VISIBLE);
        }

        //只有1张图片的就不滚动
        if (mAdList != null && mAdList.size() > 1) {
            // The indicator splits 80dp among the posters: 4 posters give 20dp lines.
            float lineWidth = GKUtils.dp2px(getActivity(), 80) / mAdList.size();
            mAdIndicator.setLineWidth(lineWidth);

            mAdIndicator.setVisibility(View.VISIBLE);
            mAdViewPager.startScroll();
        } else {
            mAdIndicator.setVisibility(View.GONE);
            mAdViewPager.stopScroll();
        }

        // A new adapter is built on each call, and the indicator is rebound only after the pager
        // has it.
        mAdAdapter = new AdPagerAdapter(getActivity(), mAdList);
        mAdViewPager.setAdapter(mAdAdapter);
        mAdAdapter.setOnClickListener(this);

        mAdIndicator.setViewPager(mAdViewPager);
    }

    public FilterItem setFilter() {
        // Both setFilter variants flag the next response's total to be posted as a
        // ResultCountEvent.
        isShowJobCount = true;
        return mFilterItem;
    }

    public FilterItem setFilter(FilterItem item) {
        isShowJobCount = true;
        mFilterItem = item;
        return mFilterItem;
    }

    /**
     * needClear starts from a filter-built URL and replaces the rows; otherwise the next page is
     * appended. isFilter makes a successful load scroll to the top.
     */
    public void doSearch(boolean needClear, boolean isFilter) {
        if (needClear && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // The parser is chosen by sort type alone, so collection mode also uses the folded parser
        // when the sort type is 0.
        boolean isFolding = mFilterItem.getSortType() == 0;
        String targetUrl = null;

        if (MODE_COLLECTION == mModeType) {
            targetUrl = genApiUrl(GKApi.GET_FAVORITES, needClear);
        } else {
            if (isFolding) {
                targetUrl = genApiUrl(GKApi.GET_JOB_LIST_FOLDING, needClear);
            } else {
                targetUrl = genApiUrl(GKApi.GET_JOB_LIST, needClear);
            }
        }

        // A null URL means no next page; genApiUrl has already told the load-more container, so no
        // request is made.
        if (targetUrl != null) {
            if (isFolding) {
                foldPosition(targetUrl, needClear, isFilter);
            } else {
                listPosition(targetUrl, needClear, isFilter);
            }
        }
    }

    private String genApiUrl(String apiPattern, boolean isRefresh) {
        String api = null;

        if (isRefresh) {
            api = apiPattern;

            // Favorites get only a location, joined with "?"; the other endpoints get every
            // parameter with "&", as if they already carry a query.
            if (MODE_COLLECTION == mModeType) {
                float lat = GKPreferences.getFloat("location_current_latitude", 0);
                float lon = GKPreferences.getFloat("location_current_longitude", 0);
                // Location is sent only when both stored values are positive; the 0 default means
                // no stored position.
                if ((lat > 0) && (lon > 0)) {
                    // %f writes six decimal places for each coordinate.
                    api += String.format("?loc=%f,%f", lat, lon);
                }
            } else {
                if (!TextUtils.isEmpty(mFilterItem.getCityId())) {
                    api += "&city=" + mFilterItem.getCityId();
                }

                if (!TextUtils.isEmpty(mFilterItem.getKeywords())) {
                    try {
                        // Only the keyword is URL-encoded as UTF-8; every other value is appended
                        // as the filter returns it.
                        api += "&keyword=" + URLEncoder.encode(mFilterItem.getKeywords(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(mFilterItem.getSalaryValue())) {
                    api += String.format("&salary_type=%d&salary=%s", mFilterItem.getSalaryType(), mFilterItem.getSalaryValue());
                }

                if (!TextUtils.isEmpty(mFilterItem.getDistrictId())) {
                    api += "&district=" + mFilterItem.getDistrictId();
                }

                if (!TextUtils.isEmpty(mFilterItem.getBrandIds())) {
                    api += "&brands=" + mFilterItem.getBrandIds();
                }

                if (!TextUtils.isEmpty(mFilterItem.getPositionType())) {
                    api += "&position_type=" + mFilterItem.getPositionType();
                }

                // Sort is always sent, including 0, unlike the optional fields around it.
                api += "&sort=" + mFilterItem.getSortType();

                if (!TextUtils.isEmpty(mFilterItem.getPositionId())) {
                    api += "&position=" + mFilterItem.getPositionId();
                }

                if (!TextUtils.isEmpty(mFilterItem.getTradingArea())) {
                    api += "&famous_area=" + mFilterItem.getTradingArea();
                }

                if (mFilterItem.isMarketPoster()) {
                    api = api + "&from_market_poster=1";
                }

                float lat = GKPreferences.getFloat("location_current_latitude", 0);
                float lon = GKPreferences.getFloat("location_current_longitude", 0);

                if ((lat > 0) && (lon > 0)) {
                    api += String.format("&loc=%f,%f", lat, lon);
                }
            }
        } else {
            // With no next page, the container is told the list is not empty and has no more, and
            // null makes doSearch skip the request.
            if (GKUtils.isStringEmpty(mNextUrl)) {
                api = null;
                mLoadMoreLayout.loadMoreFinish(false, false);
            } else {
                api = mNextUrl;
            }
        }

        return api;
    }

    private void listPosition(String apiName, final boolean needClear, final boolean isFilter) {
        // Both loaders tag requests with "GET_JOB_LIST" plus the mode number, so flat and folded
        // requests in one mode share a tag.
        GKHttpApi.getInstance().get(getActivity(), apiName, "GET_JOB_LIST" + mModeType,
                new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        if (response != null && getActivity() != null) {
                            mNextUrl = response.optString("next");

                            if (MODE_COLLECTION != mModeType && isShowJobCount) {
                                showCountTips(response.optInt("count"));
                            }

                            // Rows are cleared only when the response arrives, so the old rows
                            // stay visible during a refresh.
                            if (needClear) {//clear refresh
                                mGroupList.clear();
                                mChildList.clear();
                            }

                            //merge content
                            JSONArray jsArray = response.optJSONArray("results");
                            if (jsArray != null && jsArray.length() > 0) {
                                for (int i = 0; i < jsArray.length(); i++) {
                                    // Each flat result becomes one group with no children.
                                    mGroupList.add(jsArray.optJSONObject(i));
                                }
                            }

                            // The arguments are whether the list is empty and whether a next page
                            // exists.
                            mLoadMoreLayout.loadMoreFinish(mGroupList.isEmpty(),
                                    !GKUtils.isStringEmpty(mNextUrl));

                            // MODE_SINGLE means each group row is a job. showStoreDetail reads this
                            // mode to open rows by job id.
                            mStoreExAdapter.setMode(StoreListExAdapter.MODE_SINGLE);
                            mStoreExAdapter.notifyDataSetChanged();

                            //刷新&筛选&搜索&初始化的时候滚动到第一个
                            if (isFilter) {
                                mExListView.setSelection(0);
                            } else {
                                // Example: with 20 groups, a last position of 30 selects row 19,
                                // while 10 restores row 10.
                                if (needClear && !mGroupList.isEmpty() && mLastPosition > 0) {
                                    if (mLastPosition > mGroupList.size()) {
                                        mExListView.setSelection(mGroupList.size() - 1);
                                    } else if (mLastPosition > 0) {
                                        mExListView.setSelection(mLastPosition);
                                    } else {
                                        mExListView.setSelection(0);
                                    }
                                }
                            }

                            if (mGroupList.size() == 0) {
                                if (MODE_COLLECTION == mModeType) {
                                    showEmpty(R.string.job_list_empty_favorite);
                                } else {
                                    showEmpty(R.string.job_list_empty);
                                }

                                // An empty result shows the mode's empty text and replaces the
                                // earlier load-more state with empty-and-more.
                                mLoadMoreLayout.loadMoreFinish(true, true);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        // Any failure, including one during load-more, clears the rows and shows a
                        // network or load error message.
                        mGroupList.clear();
                        mStoreExAdapter.notifyDataSetChanged();

                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mLoadMoreLayout.loadMoreFinish(mGroupList.isEmpty(), true);

                        if (NetUtils.isNetError(error)) {
                            showEmpty(R.string.common_net_error);
                        } else {
                            showEmpty(R.string.common_load_error);
                        }
                    }
                });
    }

    private void foldPosition(String apiName, final boolean needClear, final boolean isFilter) {
        GKHttpApi.getInstance().get(getActivity(), apiName, "GET_JOB_LIST" + mModeType,
                new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (response != null && getActivity() != null) {
                            mNextUrl = response.optString("next");
                            if (MODE_COLLECTION != mModeType && isShowJobCount) {
                                // The folded response carries its total as "job_total_count",
                                // unlike the flat "count".
                                showCountTips(response.optInt("job_total_count"));
                            }

                            if (needClear) {
                                mGroupList.clear();
                                mChildList.clear();
                            }

                            //merge content
                            JSONArray jsArray = response.optJSONArray("results");
                            if (jsArray != null && jsArray.length() > 0) {
                                for (int i = 0; i < jsArray.length(); i++) {
                                    JSONObject itemJson = jsArray.optJSONObject(i);

                                    // Each group keeps only these store fields; the store's
                                    // job_list goes to mChildList instead.
                                    JSONObject item = new JSONObject();
                                    try {
                                        item.put("id", itemJson.optString("id"));
                                        item.put("name", itemJson.opt("name"));
                                        item.put("images_info_list", itemJson.opt("images_info_list"));
                                        item.put("distance_text", itemJson.opt("distance_text"));
                                        item.put("publish_time_text", itemJson.opt("publish_time_text"));
                                        item.put("brand", itemJson.opt("brand"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    mGroupList.add(item);


                                    JSONArray jobJsArray = itemJson.optJSONArray("job_list");
                                    // A store without jobs gets a null child list, so the child
                                    // lists stay paired with their stores.
                                    if (jobJsArray != null && jobJsArray.length() > 0) {
                                        List<JSONObject> list = new ArrayList<>();
                                        for (int j = 0; j < jobJsArray.length(); j++) {
                                            list.add(jobJsArray.optJSONObject(j));
                                        }

                                        mChildList.add(list);
                                    } else {
                                        mChildList.add(null);
                                    }
                                }
                            }

                            mLoadMoreLayout.loadMoreFinish(mGroupList.isEmpty(),
                                    !GKUtils.isStringEmpty(mNextUrl));

                            // MODE_GROUP means groups are stores and children are their jobs.
                            mStoreExAdapter.setMode(StoreListExAdapter.MODE_GROUP);
                            mStoreExAdapter.notifyDataSetChanged();

                            //expand all group
                            for (int i = 0; i < mStoreExAdapter.getGroupCount(); i++) {
                                mExListView.expandGroup(i);
                            }

                            //刷新&筛选&搜索&初始化的时候滚动到第一个
                            if (isFilter) {
                                mExListView.setSelection(0);
                            } else {
                                if (needClear && !mGroupList.isEmpty() && mLastPosition > 0) {
                                    if (mLastPosition > mGroupList.size()) {
                                        mExListView.setSelection(mGroupList.size() - 1);
                                    } else if (mLastPosition > 0) {
                                        mExListView.setSelection(mLastPosition);
                                    } else {
                                        mExListView.setSelection(0);
                                    }
                                }
                            }

                            if (mGroupList.size() == 0) {
                                if (MODE_COLLECTION == mModeType) {
                                    showEmpty(R.string.job_list_empty_favorite);
                                } else {
                                    showEmpty(R.string.job_list_empty);
                                }

                                mLoadMoreLayout.loadMoreFinish(true, true);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        mGroupList.clear();
                        mStoreExAdapter.notifyDataSetChanged();

                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mLoadMoreLayout.loadMoreFinish(mGroupList.isEmpty(), true);

                        if (NetUtils.isNetError(error)) {
                            showEmpty(R.string.common_net_error);
                        } else {
                            showEmpty(R.string.common_load_error);
                        }
                    }
                });
    }

    private void showEmpty(int res) {
        // Showing a message always re-enables pull-to-refresh, even in search mode, so the user
        // can retry by pulling.
        mSwipeRefreshLayout.setEnabled(true);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(res);
    }

    public void setOnDirectionChangedListener(OnDirectionChangedListener directionChangedListener) {
        mDirectionChangedListener = directionChangedListener;
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener headerScrollChangedListener) {
        mHeaderScrollChangedListener = headerScrollChangedListener;
    }

    public void setScrollY(int scrollY) {
        // Moves the poster header up by scrollY; only list mode creates mHeadView, so other modes
        // would throw here.
        mHeadView.setTranslationY(-scrollY);
    }

    /**
     * Called through EventBus when a sync is posted; reloads from the filter but keeps the scroll
     * position, since isFilter is false.
     */
    public void onEvent(SyncJobListEvent event) {
        doSearch(true, false);
    }

    public void onEvent(FavoriteEvent event) {
        if (MODE_COLLECTION == mModeType) {
            // Action 0 removes the first row whose id matches, action -1 reloads, and other
            // actions or non-collection modes are ignored.
            if ((event.action == 0) && !TextUtils.isEmpty(event.jobId)) {
                for (int i = 0; i < mGroupList.size(); i++) {
                    JSONObject item = mGroupList.get(i);
                    if (event.jobId.equals(item.optString("id"))) {
                        mGroupList.remove(item);
                        break;
                    }
                }

                mStoreExAdapter.notifyDataSetChanged();

                // When the last favorite is removed, the empty-favorites text is shown and
                // load-more is marked empty with nothing more.
                if (mGroupList.isEmpty()) {
                    showEmpty(R.string.job_list_empty_favorite);
                    mLoadMoreLayout.loadMoreFinish(true, false);
                }

            } else if (event.action == -1) {
                doSearch(true, false);
            }
        }
    }
}
