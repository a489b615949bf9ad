/*
 * Shows the user's start-work red-envelope prizes, loaded from GKApi.GET_PRIZE_LIST, in a
 * RecyclerView. onCreate builds the views, binds PrizeAdapter to mDataList and sends the first
 * request. It then registers with EventBus, so every SyncPrizeEvent sends the same request again.
 * Each successful response refills mDataList in place and notifies the adapter, which holds that
 * same list object, and an empty result shows the empty view. The close button finishes the screen
 * and the rule link opens GKPrizeRulePager.
 */
package com.prirotia.ui.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.PrizeAdapter;
import com.prirotia.app.BaseActivity;
import com.prirotia.events.SyncPrizeEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开工红包的Pager
 */
public class GKPrizeListPager extends BaseActivity implements View.OnClickListener {

    private View mCloseBtn;

    private TextView mRuleBtn;

    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    private PrizeAdapter mPrizeAdapter;

    private View mEmptyView;

    /**
     * Shared with PrizeAdapter by reference, so it is cleared and refilled but never reassigned; a
     * new list object would leave the adapter showing stale rows.
     */
    private List<JSONObject> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_user_prize_list_pager);

        initView();
        initData();

        // Registered after the first request is sent; from here on each SyncPrizeEvent runs
        // initData again.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so EventBus keeps no reference to the finished activity and
        // stops delivering SyncPrizeEvent to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        mCloseBtn = findViewById(R.id.close_btn);
        mRuleBtn = (TextView) findViewById(R.id.prize_rule);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mLayoutManager = new LinearLayoutManager(THIS);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mPrizeAdapter = new PrizeAdapter(THIS, mDataList);
        mRecyclerView.setAdapter(mPrizeAdapter);

        mEmptyView = findViewById(R.id.empty_view);
        // Hidden until a response proves the list empty, so no empty hint appears while the first
        // request is still running.
        mEmptyView.setVisibility(View.GONE);

        mCloseBtn.setOnClickListener(this);
        mRuleBtn.setOnClickListener(this);
    }

    private void initData() {
        mRuleBtn.setText(Html.fromHtml("<u>查看“开工红包”的活动规则</u>"));
        GKHttpApi.getInstance().get(THIS, GKApi.GET_PRIZE_LIST, "GET_PRIZE_LIST", new OnJsonHttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    showError();
                } else {
                    // optJSONArray yields null when "detail" is missing or not an array, and that
                    // case ends in the empty view.
                    JSONArray result = response.optJSONArray("detail");

                    // Clearing first makes a refetch replace rows rather than append them: three
                    // old rows and two new ones leave two.
                    mDataList.clear();

                    if (result != null && result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            mDataList.add(result.optJSONObject(i));
                        }
                    }

                    if (mDataList.isEmpty()) {
                        showEmpty();
                    } else {
                        // Needed on a refetch, because an earlier empty result may have left the
                        // empty view visible.
                        mEmptyView.setVisibility(View.GONE);
                    }

                    mPrizeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // Only failures without an expired token show the toast; an expired token shows
                // nothing here.
                if (!isTokenExpired) {
                    showError();
                }
            }

        });
    }

    private void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        Toast.makeText(this, "网络加载失败，请稍后尝试！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        // When GKUtils.isViolentClick() reports true, the click is dropped and neither button
        // acts.
        if (GKUtils.isViolentClick()) {
            return;
        }


        if (v == mCloseBtn) {
            finish();
        } else if (v == mRuleBtn) {
            startActivity(new Intent(THIS, GKPrizeRulePager.class));
        }

    }

    /**
     * EventBus calls this method by its onEvent name for each posted SyncPrizeEvent, and it reruns
     * the whole request so the list matches the server again.
     */
    public void onEvent(SyncPrizeEvent event) {
        initData();
    }

}
