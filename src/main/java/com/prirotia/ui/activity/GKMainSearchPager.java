/*
 * Runs a store search screen in which typing in an auto-complete box fetches keyword suggestions
 * from the server, and choosing a suggestion or pressing the keyboard's search key hands the
 * keyword to an embedded store list fragment. City, district, sort and brand filters are picked in
 * separate screens opened for a result; each result updates the matching field and the button
 * labels and then reruns the search. A filter bar slides in when the list reports a result count
 * or scrolls in one direction, and slides out on the other direction or when the search box is
 * tapped. A global layout listener treats a large height gap as the soft keyboard being open and
 * then empties the list and hides the count.
 */
package com.prirotia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.entity.SelectItem;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.listener.OnFilterChangedListener;
import com.prirotia.ui.fragment.GKStoreListFragment;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.hyphenate.easeui.cache.ACache;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKMainSearchPager extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener,
        OnFilterChangedListener,ViewTreeObserver.OnGlobalLayoutListener,TextWatcher,AdapterView.OnItemClickListener {

    /**
     * Content root: measured against its window root to detect the keyboard, and scaled down while
     * a picker screen is open.
     */
    private View mRootView;
    //======搜索条
    private TextView mLocationBtn;
    /**
     * Typing here drives afterTextChanged, which stores the keyword and asks the server for
     * suggestions.
     */
    private AutoCompleteTextView mSearchEdit;
    /**
     * Adapter built over mSearchList; code in this class mutates that list and then notifies this
     * adapter.
     */
    private SearchAdapter mSearchAdapter;
    private View mCancelBtn;

    /**
     * Suggestion strings from the last successful advice request, cleared on empty text, failure
     * or a submitted search.
     */
    private List<String> mSearchList = new ArrayList<String>();

    //======筛选条件
    private static final int TRANSLATE_DURATION_MILLIS = 200;
    /**
     * Used by both slide animations of the filter bar.
     */
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Bar holding the range, sort and filter buttons; it starts shifted up and out of view.
     */
    private View mFilterLayout;
    private TextView mRangeBtn,mFilterBtn,mSortBtn,mFilterCountTv;
    /**
     * Tracks the target state of the last slide animation so onDirectionChanged does not restart
     * an animation already heading that way.
     */
    private boolean isFilterBarShow = false;

    //=====当前筛选数据项
    private SelectItem mCity,mDistrict,mSort;
    /**
     * mBrands is the raw string returned by the filter picker; mPositionId restricts results when
     * the screen is opened from a poster and is dropped once brands are chosen.
     */
    private String mBrands,mKeywords,mPositionId;

    //=====列表fragment
    private GKStoreListFragment mStoreListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_main_search_pager);
        initViews();
        initDatas();

        // The fragment is added before the intent extras are read, and doSearch later relies on
        // mStoreListFragment being set.
        mStoreListFragment = GKStoreListFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction().add(R.id.content, mStoreListFragment).commit();
        mBrands = getIntent().getStringExtra("jump_brand_ids");         //从品牌列表页跳转按下
        mPositionId = getIntent().getStringExtra("jump_position_id");   //从海报页跳转过来
        // When a position id arrives, the search starts on its own without user input; commit()
        // attaches the fragment asynchronously, so the call is posted with a 300 ms delay instead
        // of made directly.
        if(!TextUtils.isEmpty(mPositionId)){
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GKUtils.hideSoftInput(GKMainSearchPager.this);
                    doSearch();
                }
            }, 300);
        }
    }

    /**
     * Finds the views, wires every listener to this activity, and registers for layout changes of
     * the window root so onGlobalLayout sees keyboard changes.
     */
    private void initViews(){
        mRootView = findViewById(R.id.rootview);
        mLocationBtn = (TextView)findViewById(R.id.main_location_btn);
        mSearchEdit = (AutoCompleteTextView)findViewById(R.id.main_search_edit);
        mSearchAdapter = new SearchAdapter(this, mSearchList, R.layout.gk_layout_main_search_item);
        mSearchEdit.setAdapter(mSearchAdapter);
        mCancelBtn = findViewById(R.id.main_search_cancel);

        mFilterLayout = findViewById(R.id.layout_filter);
        final int filterSize = getResources().getDimensionPixelSize(R.dimen.filter_bar_size);
        // Shifts the bar up by its size less 10 pixels; for a 120 px bar the translation is -110.
        ViewHelper.setTranslationY(mFilterLayout, -filterSize+10); //初始不显示筛选条
        mFilterCountTv = (TextView)findViewById(R.id.filter_count_text);
        mRangeBtn = (TextView)findViewById(R.id.city_range_btn);
        mSortBtn = (TextView)findViewById(R.id.city_sort_btn);
        mFilterBtn = (TextView)findViewById(R.id.city_filter_btn);

        mLocationBtn.setOnClickListener(this);
        mSearchEdit.setOnItemClickListener(this);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnEditorActionListener(this);
        mCancelBtn.setOnClickListener(this);
        mRangeBtn.setOnClickListener(this);
        mSortBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mSearchEdit.requestFocus();
        mSearchEdit.setOnClickListener(this);
        mRootView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * initFilter reads mLocationBtn and the other buttons, so initViews must run first, as
     * onCreate does.
     */
    private void initDatas(){
        initFilter();
    }

    /**
     * The city comes from the cache, or the default city if none is cached; the district always
     * starts at the default range.
     */
    private void initFilter(){
        mCity = (SelectItem)ACache.get(this).getAsObject("current_city");
        if(mCity == null){
            mCity = SelectItem.DEFAULT_CITY;
        }
        mDistrict = SelectItem.DEFAULT_RANGE;

        String lat = ACache.get(this).getAsString("current_latitude");
        String lng = ACache.get(this).getAsString("current_longitude");
        // Distance sorting is chosen only when both cached coordinates are present; otherwise
        // results are sorted by time.
        if(lat != null && lng != null){
            mSort = SelectItem.SORT_DISTANCE;
        } else {
            mSort = SelectItem.SORT_TIME;
        }
        updateFilter();
    }

    /**
     * Copies the labels of the current city, sort and district into their buttons; mCity, mSort
     * and mDistrict must be non-null here.
     */
    private void updateFilter(){
        mLocationBtn.setText(mCity.getLabel());
        mSortBtn.setText(mSort.getLabel());
        mRangeBtn.setText(mDistrict.getLabel());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // mKeywords already holds the box text from afterTextChanged, so the search uses what is
        // typed; the suggestion list is emptied first so the dropdown shows nothing stale.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            mSearchList.clear();
            mSearchAdapter.notifyDataSetInvalidated();
            doSearch();
            GKUtils.hideSoftInput(this);
        }
        // Returning false leaves the editor action to the default handling as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v == mCancelBtn){
            finish();
        }else if(v == mSearchEdit){
            hideFilterBarAnim();
        }else if (v == mLocationBtn){
            Intent cityIntent = new Intent(this,GKSelectCityPager.class);
            cityIntent.putExtra("selected_id",mCity.getId());
            // Each picker receives the current selection as selected_id so it can show it; the
            // district and filter pickers also get the city id to scope their choices.
            startActivityForCode(cityIntent,GKSelectCityPager.CITY_REQUEST_CODE);
        }else if (v == mRangeBtn){
            Intent districIntent = new Intent(this,GKSelectRangePager.class);
            districIntent.putExtra("city_id",mCity.getId());
            districIntent.putExtra("selected_id",mDistrict.getId());
            startActivityForCode(districIntent,101);
        }else if(v == mSortBtn){
            Intent sortIntent = new Intent(this,GKSelectSortPager.class);
            sortIntent.putExtra("selected_id",mSort.getId());
            startActivityForCode(sortIntent,102);
        }else if (v == mFilterBtn){
            Intent filterIntent = new Intent(this,GKSelectFilterPager.class);
            filterIntent.putExtra("city_id",mCity.getId());
            filterIntent.putExtra("selected_id",mBrands);
            startActivityForCode(filterIntent,103);
        }
    }

    /**
     * Shrinks the root view to 97% over 200 ms as the picker opens; onActivityResult scales it
     * back.
     */
    private void startActivityForCode(Intent intent,int requestCode){
        AnimatorSet as = new AnimatorSet();
        as.playTogether(
                ObjectAnimator.ofFloat(mRootView, "scaleX", 0.97f),
                ObjectAnimator.ofFloat(mRootView, "scaleY", 0.97f)
        );
        as.setDuration(TRANSLATE_DURATION_MILLIS).start();

        startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scale is restored for every returned result, including cancellations, so the screen
        // never stays shrunk.
        AnimatorSet as = new AnimatorSet();
        as.playTogether(
                ObjectAnimator.ofFloat(mRootView, "scaleX", 1.0f),
                ObjectAnimator.ofFloat(mRootView, "scaleY", 1.0f)
        );
        as.setDuration(TRANSLATE_DURATION_MILLIS).start();

        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // A new city invalidates the other choices: district returns to the default range,
                // sort to distance and brands are cleared.
                case GKSelectCityPager.CITY_REQUEST_CODE:
                    mCity = (SelectItem)data.getSerializableExtra("selected_item");
                    mDistrict = SelectItem.DEFAULT_RANGE;
                    mSort = SelectItem.SORT_DISTANCE;
                    mBrands = null;
                    break;
                case 101:
                    mDistrict = (SelectItem)data.getSerializableExtra("selected_item");
                    break;
                case 102:
                    mSort = (SelectItem)data.getSerializableExtra("selected_item");
                    break;
                case 103:
                    mBrands = data.getStringExtra("selected_item");
                    // Picking brands removes the poster restriction, so later searches run on the
                    // chosen brands alone.
                    mPositionId = null;
                    break;
            }
            // Labels are refreshed and the search rerun only when the picker returned RESULT_OK.
            updateFilter();

            doSearch();
        }
    }

    /**
     * Passes the current filter fields to the fragment; with no city nothing happens, and a
     * missing district or sort is sent as null.
     */
    private void doSearch(){
        if(mCity != null){
            mStoreListFragment.setFilter(mCity.getId(),mKeywords,
                    mDistrict == null?null:mDistrict.getId(),
                    mSort != null?mSort.getId():null,
                    mBrands,
                    mPositionId);
        }
    }

    /**
     * Called with the number of results; the bar is shown and the count text made visible, and it
     * stays until the keyboard next opens.
     */
    @Override
    public void onFilterCountChanged(int count) {
        showFilterBarAnim();
        mFilterCountTv.setVisibility(View.VISIBLE);
        mFilterCountTv.setText(getString(R.string.filter_result_count,count));
    }

    @Override
    public void onDirectionChanged(boolean isUp) {
        if(isUp){
            if(isFilterBarShow){
                hideFilterBarAnim();
            }
        } else {
            if(!isFilterBarShow){
                showFilterBarAnim();
            }
        }
    }

    /**
     * Sets the flag right away, slides the bar to its normal position and makes the three buttons
     * visible when the animation starts so they slide in with it.
     */
    private void showFilterBarAnim(){
        isFilterBarShow = true;
        ViewPropertyAnimator.animate(mFilterLayout)
                .translationY(0)
                .setDuration(TRANSLATE_DURATION_MILLIS)
                .setInterpolator(mInterpolator).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRangeBtn.setVisibility(View.VISIBLE);
                mFilterBtn.setVisibility(View.VISIBLE);
                mSortBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        })
                .start();
    }

    /**
     * Slides the bar up by its measured height less 10 pixels and hides the three buttons only at
     * the end, so they stay visible while they slide out.
     */
    private void hideFilterBarAnim(){
        isFilterBarShow = false;
        ViewPropertyAnimator.animate(mFilterLayout)
                .translationY(-mFilterLayout.getMeasuredHeight() + 10)
                .setDuration(TRANSLATE_DURATION_MILLIS)
                .setInterpolator(mInterpolator)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        mRangeBtn.setVisibility(View.GONE);
                        mFilterBtn.setVisibility(View.GONE);
                        mSortBtn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                }).start();
    }

    //软键盘监听
    boolean isKeySoftVisiable = false;
    @Override
    public void onGlobalLayout() {
        // A gap between the window root and content heights means something, here taken to be the
        // keyboard, covers the window; for a 1920 px root and 1100 px content the gap is 820.
        int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
        // Acts only when the state flips, so repeated layouts while the keyboard stays open do not
        // clear the list again; a gap of exactly 150 changes nothing.
        if (heightDiff > 150 && !isKeySoftVisiable) {
            isKeySoftVisiable = true;
            mFilterCountTv.setVisibility(View.GONE);
            mFilterCountTv.setText(null);
            mStoreListFragment.setPageEmpty();
        } else if (heightDiff < 150 && isKeySoftVisiable) {
            isKeySoftVisiable = false;
        }
    }

    //筛选文本改变
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every edit stores the keyword and fetches suggestions; clearing the box empties the dropdown
     * and sends no request.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mKeywords = s.toString();
        if(!TextUtils.isEmpty(mKeywords)){
            doAdvice(mKeywords);
        } else {
            mSearchList.clear();
            mSearchAdapter.notifyDataSetInvalidated();
        }
    }

    //推荐项点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list may have been replaced or cleared since the dropdown was drawn, so the position
        // is checked before reading.
        if(mSearchList.size() > position){
            mKeywords = mSearchList.get(position);
            doSearch();
            GKUtils.hideSoftInput(this);
        }
    }

    /**
     * Static adapter showing each suggestion string in the item_text view of the row layout.
     */
    private static class SearchAdapter extends CommonAdapter<String> implements Filterable {
        public SearchAdapter(Context context,List<String> list, int layoutId) {
            super(context, list, layoutId);
        }
        private Filter mFilter;
        @Override
        public void convert(CommonViewHolder holder,int position,final String data) {
            holder.setText(R.id.item_text,data);
        }

        @Override
        public Filter getFilter() {
            // A single filter instance is created lazily and reused on later calls.
            if(mFilter == null){
                mFilter = new SimpleFilter();
            }
            return mFilter;
        }

        /**
         * Performs no local matching: it reports the adapter's current data and count unchanged,
         * so the dropdown shows the server's suggestions as they are.
         */
        private class SimpleFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                filterResults.values = mDatas;
                filterResults.count = getCount();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mDatas = (List<String>)results.values;
                // With no items the data set is invalidated so the dropdown closes rather than
                // showing an empty list.
                if(results.count > 0){
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * The keyword is URL-encoded, so "coffee shop" becomes "coffee+shop"; if UTF-8 encoding fails
     * the raw text is used.
     */
    private void doAdvice(String keywords){
        try{
            keywords = URLEncoder.encode(keywords,"UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request URL is built by inserting the city id and the encoded keyword into
        // GET_SEARCH_ADVICE.
        GKHttpApi.getInstance().get(this, String.format(GKApi.GET_SEARCH_ADVICE,mCity.getId(),keywords),
                "GET_SEARCH_ADVICE", new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.e("onSuccess",""+response);
                        if(response != null){
                            JSONObject detail = response.optJSONObject("detail");
                            if(detail != null){
                                JSONArray results = detail.optJSONArray("details");
                                // The list is replaced only when the response contains
                                // detail.details; any other shape keeps the previous suggestions.
                                if(results != null){
                                    mSearchList.clear();
                                    for(int i=0;i<results.length();i++){
                                        JSONObject jobj = results.optJSONObject(i);
                                        // Each element contributes its document string as one
                                        // suggestion.
                                        mSearchList.add(jobj.optString("document"));
                                    }
                                    mSearchAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        Log.e("onSuccess",""+error);
                        mSearchList.clear();
                        mSearchAdapter.notifyDataSetInvalidated();
                    }
                });
    }
}
