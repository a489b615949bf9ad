/*
 * Loads the interview events for the application id in "job_application" and lists them, at first
 * showing only the first row. initDatas fetches the list while a spinner shows. refreshData copies
 * the "results" array into the list that backs the adapter. The "more" view appears only when
 * there are at least two events; tapping it expands the list to all rows and hides itself. Leaving
 * slides the screen out downward, and onDestroy cancels the request by its tag.
 */
package com.prirotia.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.utils.DateUtils;
import com.hyphenate.easeui.http.GKApi;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.material.progress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKInterviewListPager extends BaseActivity implements View.OnClickListener {
    private View mMoreView;
    private ListView mListView;
    private InterviewAdapter mInterviewAdapter;
    /**
     * The adapter holds this same list. refreshData changes it in place so the adapter sees the
     * new entries.
     */
    private List<JSONObject> mInterviewList;
    private View mConfirmBtn;
    private ProgressWheel mLoadigProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_interview_pager);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initViews();
        initDatas();
    }

    private void initViews() {
        mLoadigProgress = (ProgressWheel) findViewById(R.id.loading_progress);
        mConfirmBtn = findViewById(R.id.close_btn);
        mConfirmBtn.setOnClickListener(this);

        mMoreView = findViewById(R.id.view_more);
        // Hidden at start. refreshData shows it only once more than one event has arrived.
        mMoreView.setVisibility(View.INVISIBLE);
        mMoreView.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list_view);
        mInterviewList = new ArrayList<JSONObject>();
        mInterviewAdapter = new InterviewAdapter(this, mInterviewList, R.layout.gk_interview_item);
        mListView.setAdapter(mInterviewAdapter);
    }

    private void initDatas() {
        String applyId = getIntent().getStringExtra("job_application");
        mLoadigProgress.setVisibility(View.VISIBLE);
        // The application id is formatted into the GET_INTERVIEW_LIST URL. The tag string must
        // match the one cancelled in onDestroy.
        GKHttpApi.getInstance().get(this, String.format(GKApi.GET_INTERVIEW_LIST, applyId),
                "GET_INTERVIEW_LIST", new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        mLoadigProgress.setVisibility(View.GONE);
                        refreshData(response);
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        mLoadigProgress.setVisibility(View.GONE);
                        // Failure is only logged, which leaves the list empty.
                        Log.e("GET_INTERVIEW_LIST","获取面试信息失败！");
                    }
                });
    }

    private void refreshData(JSONObject response) {
        // Clearing first makes a repeat response replace the list rather than add to it. A null
        // response, or a missing or empty results array, leaves it empty.
        mInterviewList.clear();
        if(response != null) {
            JSONArray results = response.optJSONArray("results");
            if(results != null && results.length() > 0) {
                for(int i = 0; i< results.length() ; i++) {
                    mInterviewList.add(results.optJSONObject(i));
                }
            }
        }

        if(mInterviewList.size() > 0) {
            // show(true) collapses the list to one row and calls notifyDataSetChanged, which is
            // what makes the new rows appear.
            mInterviewAdapter.show(true);
            // With exactly one event the more view stays hidden, since there is nothing to expand.
            if(mInterviewList.size() > 1) {
                mMoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition comes right after finish so the exit animation applies. The
        // close button also comes through here.
        finish();
        overridePendingTransition(0, R.anim.translate_bottom_out);
    }

    @Override
    public void onClick(View v) {
        if(v == mConfirmBtn) {
            onBackPressed();
        } else if(v == mMoreView) {
            mMoreView.setVisibility(View.INVISIBLE);
            mInterviewAdapter.show(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the request by tag so its callback does not touch the views of a destroyed
        // screen.
        GKHttpApi.getInstance().cancelAll("GET_INTERVIEW_LIST");
        super.onDestroy();
    }

    private class InterviewAdapter extends CommonAdapter<JSONObject> {
        /**
         * True means only the first row is shown. It starts true, so the list is collapsed until
         * expanded.
         */
        private boolean isShowFirst = true;

        public InterviewAdapter(Context context, List<JSONObject> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void show(boolean isOnlyFirst) {
            isShowFirst = isOnlyFirst;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Caps the count at 1 while collapsed. For example, 3 events give 1 row collapsed and
            // 3 expanded; 0 or 1 entries pass through unchanged.
            int count = super.getCount();
            if(count > 1 && isShowFirst) {
                count = 1;
            }
            return count;
        }

        @Override
        public void convert(CommonViewHolder holder, int position, JSONObject data) {
            holder.setText(R.id.event_text, data.optString("text"));
            // This screen formats the time with DateUtils.convert, while the confirm and notify
            // screens format the same field with GKUtils.convertInterviewTime.
            holder.setText(R.id.event_time,DateUtils.convert(data.optString("occurrence_time")));
            holder.setText(R.id.event_address, data.optString("location"));
        }
    }
}
