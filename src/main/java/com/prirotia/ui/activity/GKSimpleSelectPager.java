/*
 * Abstract full-screen grid for picking one item, where subclasses supply the title, cache key,
 * request URL, a local flag and a JSON parser. A local list comes from parse(null) with no network
 * call. A remote list is first shown from ACache if present and then replaced by a fresh request
 * whose results are cached under the same key. The cache key is also the request tag cancelled in
 * onDestroy. Tapping an item returns it under "selected_item" with RESULT_OK.
 */
package com.prirotia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.entity.SelectItem;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.material.progress.ProgressWheel;
import com.hyphenate.easeui.cache.ACache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GKSimpleSelectPager extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = GKSimpleSelectPager.class.getSimpleName();

    protected TextView mPagerTitle;

    private GridView mGridView;
    private ProgressWheel mLoadigProgress;
    private View mConfirmBtn;

    private String mSelectedId;

    private ACache mACache;

    private List<SelectItem> mDataList;
    private ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_simple_select_pager);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // If no id was passed, mSelectedId is null and the adapter highlights the item whose id is
        // null.
        mSelectedId = getIntent().getStringExtra("selected_id");
        mACache = ACache.get(this);

        initViews();
        initDatas();
    }

    private void initViews() {
        mPagerTitle = (TextView) findViewById(R.id.pager_title);
        mConfirmBtn = findViewById(R.id.close_btn);
        mConfirmBtn.setOnClickListener(this);

        mLoadigProgress = (ProgressWheel) findViewById(R.id.loading_progress);

        mDataList = new ArrayList<SelectItem>();
        mGridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new ItemAdapter(this, mDataList, R.layout.gk_simple_select_item);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    private void initDatas() {

        mPagerTitle.setText(getPagerTitle());

        // A local subclass must build the whole list in parse when given null.
        if (isLocal()) {
            updateDatas(parse(null));
            return;
        }

        // A cache hit shows the stored list without a spinner, and a miss shows the spinner. The
        // request is made in both cases.
        JSONArray cacheResults = mACache.getAsJSONArray(getCacheKey());
        if (cacheResults == null) {
            mLoadigProgress.setVisibility(View.VISIBLE);
        } else {
            updateDatas(parse(cacheResults));
        }

        GKHttpApi.getInstance().get(this, getRequestUrl(), getCacheKey(), new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mLoadigProgress.setVisibility(View.GONE);
                // A null response only hides the spinner, so any cached list stays on screen.
                if (response != null) {
                    JSONArray results = response.optJSONArray("results");
                    updateDatas(parse(results));
                    mACache.put(getCacheKey(), results);
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                mLoadigProgress.setVisibility(View.GONE);
                Log.e(TAG, "request select error");
            }
        });
    }

    /**
     * A null list is ignored. Otherwise the list object the adapter holds is refilled in place.
     */
    protected void updateDatas(List<SelectItem> dataList) {
        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The launching intent is reused, so its extras such as selected_id go back together with
        // the chosen item.
        Intent intent = getIntent();
        intent.putExtra("selected_item", mAdapter.getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmBtn) {
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels by cache key because that key was passed as the request tag in initDatas.
        GKHttpApi.getInstance().cancelAll(getCacheKey());
        super.onDestroy();
    }

    /**
     * Back is swallowed, so the screen closes only through the close button or an item tap.
     */
    @Override
    public void onBackPressed() {
        // NOTHING TO DO;
    }

    protected abstract String getCacheKey();

    protected abstract String getPagerTitle();

    protected abstract String getRequestUrl();

    protected abstract boolean isLocal();

    protected abstract List<SelectItem> parse(JSONArray jsonArray);

    private class ItemAdapter extends CommonAdapter<SelectItem> {

        public ItemAdapter(Context context, List<SelectItem> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, SelectItem data) {
            // An item is highlighted when both ids are null or when they are equal.
            if ((mSelectedId == null && data.getId() == null)
                    || (mSelectedId != null && mSelectedId.equals(data.getId()))) {
                holder.getView(R.id.item_label).setSelected(true);
            } else {
                holder.getView(R.id.item_label).setSelected(false);
            }
            holder.setText(R.id.item_label, data.getLabel());
        }

    }
}
