/*
 * Runs a keyword search screen that works on a copy of a filter object passed in the intent, and
 * finishes at once if none is passed. Typing fetches suggestions from the server for the filter's
 * city; picking one or pressing the keyboard's search key writes the keyword into the filter, then
 * hands the whole filter to the store list fragment and starts a search. A poster position id in
 * the intent marks the filter and runs the search on its own after a short delay. When the
 * keyboard opens, detected through the window's layout height, the list is emptied.
 */
package com.prirotia.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.entity.FilterItem;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.ui.fragment.GKStoreListFragment2;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKMainSearchPager2 extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener,
        ViewTreeObserver.OnGlobalLayoutListener,TextWatcher,AdapterView.OnItemClickListener {

    private View mRootView;
    //======搜索条
    private AutoCompleteTextView mSearchEdit;
    private SearchAdapter mSearchAdapter;
    private View mCancelBtn;

    private List<String> mSearchList = new ArrayList<String>();

    /**
     * Holds every search criterion; replaced in onCreate by a copy of the intent's filter.
     */
    private FilterItem mFilterItem = new FilterItem();

    //=====列表fragment
    private GKStoreListFragment2 mStoreListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_main_search_pager2);

        // The fragment is created in search mode and added before the intent is checked, so it is
        // committed even when the screen then finishes.
        mStoreListFragment = GKStoreListFragment2.newInstance(GKStoreListFragment2.MODE_SEARCH);
        getSupportFragmentManager().beginTransaction().add(R.id.content, mStoreListFragment).commit();

        FilterItem searchFilter = (FilterItem) getIntent().getSerializableExtra("jump_search_filter");
        // Without a filter extra the activity closes; the return skips initViews and the rest of
        // setup.
        if(searchFilter==null){
            finish();
            return;
        }
        // Later edits go to the result of copy() rather than to the object read from the intent.
        mFilterItem = searchFilter.copy();
        String positionId = getIntent().getStringExtra("jump_position_id");   //从海报页跳转过来
        initViews();
        if(!TextUtils.isEmpty(positionId)){
            // The setters chain, so the position id and the poster flag are both set on
            // mFilterItem.
            mFilterItem.setPositionId(positionId).setMarketPoster(true);

            // commit() attaches the fragment asynchronously, so the automatic search is posted
            // with a 300 ms delay instead of run directly.
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GKUtils.hideSoftInput(GKMainSearchPager2.this);
                    doSearch();
                }
            }, 300);
        }
    }

    /**
     * Wires the box, adapter and cancel button to this activity and listens to layout changes of
     * the window root for keyboard detection.
     */
    private void initViews(){
        mRootView = findViewById(R.id.rootview);
        mSearchEdit = (AutoCompleteTextView)findViewById(R.id.main_search_edit);
        mSearchAdapter = new SearchAdapter(this, mSearchList, R.layout.gk_layout_main_search_item);
        mSearchEdit.setAdapter(mSearchAdapter);
        mCancelBtn = findViewById(R.id.main_search_cancel);

        mSearchEdit.setOnItemClickListener(this);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnEditorActionListener(this);
        mCancelBtn.setOnClickListener(this);
        mSearchEdit.requestFocus();
        mSearchEdit.setOnClickListener(this);
        mRootView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            mSearchList.clear();
            mSearchAdapter.notifyDataSetInvalidated();

            // The keyword is read from the editor itself at submit time; typing alone never
            // changes the filter.
            mFilterItem.setKeywords(v.getText().toString());
            doSearch();
            GKUtils.hideSoftInput(this);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v == mCancelBtn){
            // The keyboard is hidden before the screen closes.
            GKUtils.hideSoftInput(this);
            finish();
        }
    }

    /**
     * The filter must be set on the fragment before the search is started.
     */
    private void doSearch(){
        mStoreListFragment.setFilter(mFilterItem);
        mStoreListFragment.doSearch(true,false);
    }

    //软键盘监听
    boolean isKeySoftVisiable = false;
    @Override
    public void onGlobalLayout() {
        int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
        // Acts only when the keyboard state flips, so the list is emptied once per opening; a gap
        // of exactly 150 changes nothing.
        if (heightDiff > 150 && !isKeySoftVisiable) {
            isKeySoftVisiable = true;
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
     * Edits only fetch suggestions; the keyword enters the filter when a search is submitted or a
     * suggestion is chosen.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String keywords = s.toString();
        if(!TextUtils.isEmpty(keywords)){
            doAdvice(keywords);
        } else {
            mSearchList.clear();
            mSearchAdapter.notifyDataSetInvalidated();
        }
    }

    //推荐项点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked because the list may have changed since the dropdown was drawn.
        if(mSearchList.size() > position){
            String keywords = mSearchList.get(position);
            mFilterItem.setKeywords(keywords);
            doSearch();
            GKUtils.hideSoftInput(this);
        }
    }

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
            if(mFilter == null){
                mFilter = new SimpleFilter();
            }
            return mFilter;
        }

        /**
         * Reports the adapter's current data and count unchanged, so suggestions from the server
         * appear without local matching.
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
                if(results.count > 0){
                    notifyDataSetChanged();
                }else{
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * URL-encodes the keyword, falling back to the raw text if encoding fails, and inserts the
     * filter's city id and the keyword into GET_SEARCH_ADVICE.
     */
    private void doAdvice(String keywords){
        try{
            keywords = URLEncoder.encode(keywords,"UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        GKHttpApi.getInstance().get(this, String.format(GKApi.GET_SEARCH_ADVICE,mFilterItem.getCityId(),keywords),
                "GET_SEARCH_ADVICE", new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.e("onSuccess",""+response);
                        if(response != null){
                            JSONObject detail = response.optJSONObject("detail");
                            if(detail != null){
                                JSONArray results = detail.optJSONArray("details");
                                // Suggestions are replaced only when the response holds
                                // detail.details, each element adding its document string.
                                if(results != null){
                                    mSearchList.clear();
                                    for(int i=0;i<results.length();i++){
                                        JSONObject jobj = results.optJSONObject(i);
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
