/*
 * Shows one store job as a page: a status badge or apply button, the job name, salary, a benefits
 * grid, description lines and requirement rows, all read from a JSON object. newInstance stores
 * the JSON text, page count and page index as arguments. onCreateView parses them, and
 * onViewCreated binds the views, sets up the page indicator and calls refreshData, which callers
 * may also invoke later with fresh JSON. The description and requirement lists belong to the
 * fragment and are handed to their adapters, so refreshData clears and refills those same lists
 * and then notifies each adapter. Tapping apply either opens a login or profile screen, or posts a
 * UserApplyEvent on the default EventBus, depending on stored preferences.
 */
package com.prirotia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserApplyEvent;
import com.prirotia.ui.activity.GKApplyUserInfoPager;
import com.prirotia.ui.activity.GKLoginPager2;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.view.GKCirclePageIndicator;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.material.fab.ObservableScrollView;
import com.gikoo5lib.widget.MeasureGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GKStoreJobFragment extends Fragment implements View.OnClickListener {

    private int mPageCount;

    // 总页数

    private int mPageNo;

    // 当前页数

    private GKCirclePageIndicator mPageIndicator;

    /**
     * Parsed from the arguments in onCreateView and replaced by each non-null refreshData call;
     * onClick reads the job id and the robot interview flag from it.
     */
    private JSONObject mStoreInfo;

    private MeasureGridView mBenefitsGridView;

    private TextView mApplyBtn;

    private TextView mJobNameTv;

    private TextView mJobSalaryTv;

    private ListView mDescListView;

    private DescListAdapter mDescAdapter;

    private ListView mRequireListView;

    private RequireListAdapter mRequireAdapter;

    /**
     * Shared with mDescAdapter; refreshData mutates this instance in place instead of assigning a
     * new list, then calls notifyDataSetChanged.
     */
    private List<String> mDescDataList = new ArrayList<String>();

    private List<String> mRequireDataList = new ArrayList<String>();

    private ObservableScrollView mScrollView;

    private ImageView mJobStatusView;

    /**
     * storeInfo is JSON text that onCreateView parses later; pageNo is passed to the indicator's
     * setCurrentItem, and pageCount decides whether the indicator shows.
     */
    public static final GKStoreJobFragment newInstance(String storeInfo, int pageCount, int pageNo) {
        GKStoreJobFragment f = new GKStoreJobFragment();
        Bundle b = new Bundle();
        b.putString("store_info", storeInfo);
        b.putInt("page_count", pageCount);
        b.putInt("page_no", pageNo);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, every field keeps its default: mPageCount is 0, so the indicator is
        // hidden, and mStoreInfo is null, so refreshData does nothing.
        Bundle b = getArguments();
        if (b != null) {
            try {
                mStoreInfo = new JSONObject(b.getString("store_info"));
                mPageCount = b.getInt("page_count");
                mPageNo = b.getInt("page_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inflater.inflate(R.layout.gk_store_job_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // With pageCount 3 and pageNo 1, the indicator shows three dots with the second one
        // current; a single page hides it with INVISIBLE, which keeps its layout space.
        if (mPageCount > 1) {
            mPageIndicator.setVisibility(View.VISIBLE);
            mPageIndicator.setPageCount(mPageCount);
            mPageIndicator.setCurrentItem(mPageNo);
        } else {
            mPageIndicator.setVisibility(View.INVISIBLE);
        }
        // Must run after initViews, because refreshData writes to the views and adapters that
        // initViews creates.
        refreshData(mStoreInfo);
    }

    private void initViews(View view) {
        mPageIndicator = (GKCirclePageIndicator) view.findViewById(R.id.page_indicator);
        mScrollView = (ObservableScrollView) view.findViewById(R.id.job_scroll_view);
        mJobStatusView = (ImageView) view.findViewById(R.id.job_state);
        mJobNameTv = (TextView) view.findViewById(R.id.job_name);
        mJobSalaryTv = (TextView) view.findViewById(R.id.job_salary);
        mApplyBtn = (TextView) view.findViewById(R.id.job_apply_btn);
        mDescListView = (ListView) view.findViewById(R.id.job_description);
        mDescAdapter = new DescListAdapter(getActivity(), mDescDataList, R.layout.gk_layout_job_description_item);
        mDescListView.setAdapter(mDescAdapter);
        mRequireListView = (ListView) view.findViewById(R.id.job_requirements);
        mRequireAdapter = new RequireListAdapter(getActivity(), mRequireDataList, R.layout.gk_layout_job_requirement_item);
        mRequireListView.setAdapter(mRequireAdapter);
        mApplyBtn.setOnClickListener(this);
        mBenefitsGridView = (MeasureGridView) getView().findViewById(R.id.job_benefits_gridview);
    }

    public ObservableScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * A null argument is ignored and the current contents stay on screen.
     */
    public void refreshData(JSONObject storeInfo) {
        if (storeInfo != null) {
            mStoreInfo = storeInfo;
            // A missing key gives -1, which falls to the default case in updateJobState and shows
            // the apply button.
            int jobState = storeInfo.optInt("application_status", -1);
            updateJobState(jobState);
            JSONArray benefitsArray = storeInfo.optJSONArray("benefits");
            List<JSONObject> list = new ArrayList<JSONObject>();
            // A missing benefits array skips the loop; optJSONObject yields null for non-object
            // entries, and those nulls are added but left blank by GridViewAdapter.
            for (int i = 0; benefitsArray != null && i < benefitsArray.length(); i++) {
                JSONObject benefitsItem = benefitsArray.optJSONObject(i);
                list.add(benefitsItem);
            }
            // The grid adapter is only replaced when there is at least one benefit, so an empty
            // array leaves whatever grid was set before.
            if (list.size() > 0) {
                mBenefitsGridView.setAdapter(new GridViewAdapter(getActivity(), list, R.layout.gk_store_job_benefits_item));
            }
            JSONObject jobPosition = storeInfo.optJSONObject("position");
            mJobNameTv.setText(jobPosition.optString("name"));
            mJobSalaryTv.setText(GKUtils.formatSalary(storeInfo));
            mDescDataList.clear();
            String description = jobPosition.optString("description");
            // Each newline-separated line becomes one row, so "a\nb" yields two rows; trailing
            // empty pieces are dropped by split.
            if (!TextUtils.isEmpty(description)) {
                mDescDataList.addAll(Arrays.asList(jobPosition.optString("description").split("\n")));
            }
            mDescAdapter.notifyDataSetChanged();
            mRequireDataList.clear();
            JSONArray reqArray = jobPosition.optJSONArray("requirements");
            for (int i = 0; reqArray != null && i < reqArray.length(); i++) {
                try {
                    String require = reqArray.getString(i);
                    // "".endsWith(x) is true only when x is empty, so this also skips entries that
                    // are whitespace only, such as "  ", while keeping the untrimmed text of the
                    // others.
                    if (!TextUtils.isEmpty(require) && !"".endsWith(require.trim())) {
                        mRequireDataList.add(reqArray.getString(i));
                    }
                } catch (JSONException e) {
                    // An entry that getString rejects is logged and skipped, and the remaining
                    // entries are still processed.
                    e.printStackTrace();
                }
            }
            mRequireAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the JSON from the arguments, or from the latest non-null refreshData call.
     */
    public JSONObject getStoreInfo() {
        return mStoreInfo;
    }

    /**
     * States 0 to 4 hide the apply button and show a badge, with 1 and 2 sharing the same icon;
     * any other value, including the -1 default, shows the button and hides the badge.
     */
    public void updateJobState(int state) {
        switch (state) {
            case 0:// 已提交
                mApplyBtn.setVisibility(View.GONE);
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_submit);
                break;
            case 1:// 评估中
                mApplyBtn.setVisibility(View.GONE);
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_evaluate);
                break;
            case 2:// 评估中
                mApplyBtn.setVisibility(View.GONE);
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_evaluate);
                break;
            case 3:// 评估通过
                mApplyBtn.setVisibility(View.GONE);
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_pass);
                break;
            case 4:// 评估不通过
                mApplyBtn.setVisibility(View.GONE);
                mJobStatusView.setVisibility(View.VISIBLE);
                mJobStatusView.setImageResource(R.drawable.ic_apply_status_unpass);
                break;
            default:
                mApplyBtn.setVisibility(View.VISIBLE);
                mJobStatusView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever GKUtils.isViolentClick() reports true, so such taps do nothing.
        if (GKUtils.isViolentClick()) {
            return;
        }
        if (v == mApplyBtn) {
            // Defaults to false when the flag is absent, and is forwarded in every branch below.
            boolean robotInterviewEnable = mStoreInfo.optBoolean("robot_interview_enable", false);
            String token = GKPreferences.getString("token", "");
            // Without a stored token the user goes to login, carrying the job id (optInt gives 0
            // if "id" is absent) and is_from_apply set to true.
            if (GKUtils.isStringEmpty(token)) {
                Intent loginIntent = new Intent(getActivity(), GKLoginPager2.class);
                loginIntent.putExtra("job_id", mStoreInfo.optInt("id"));
                loginIntent.putExtra("robot_interview_enable", robotInterviewEnable);
                loginIntent.putExtra("is_from_apply", true);
                startActivity(loginIntent);
            } else {
                String realName = GKPreferences.getString("real_name", "");
                String birthday = GKPreferences.getString("birthday", "");
                // Both the real name and the birthday must be stored before the fragment posts an
                // apply event itself; otherwise the user is sent to fill in that profile.
                if (!GKUtils.isStringEmpty(realName) && !GKUtils.isStringEmpty(birthday)) {
                    if (robotInterviewEnable) {
                        // The robot interview request keys the job as "job_id" and adds the stored
                        // chat username, while the other path keys it as "job"; the event's
                        // boolean mirrors robotInterviewEnable.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("im_username", GKPreferences.getString("ease_username", null));
                        params.put("job_id", mStoreInfo.optInt("id"));
                        EventBus.getDefault().post(new UserApplyEvent(params, true));
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("job", mStoreInfo.optInt("id"));
                        EventBus.getDefault().post(new UserApplyEvent(params, false));
                    }
                } else {
                    Intent applyIntent = new Intent(getActivity(), GKApplyUserInfoPager.class);
                    applyIntent.putExtra("job_id", mStoreInfo.optInt("id"));
                    applyIntent.putExtra("robot_interview_enable", robotInterviewEnable);
                    startActivity(applyIntent);
                }
            }
        }
    }

    /**
     * Puts each requirement string into the row's item_text view.
     */
    private static class RequireListAdapter extends CommonAdapter<String> {

        public RequireListAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, String data) {
            holder.setText(R.id.item_text, data);
        }

    }

    /**
     * Puts each description line into the row's item_text view, the same way the requirement
     * adapter does.
     */
    private static class DescListAdapter extends CommonAdapter<String> {

        public DescListAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, String data) {
            holder.setText(R.id.item_text, data);
        }

    }

    /**
     * Renders benefit JSON objects as name labels with an optional icon on the left.
     */
    private static class GridViewAdapter extends CommonAdapter<JSONObject> {

        public GridViewAdapter(Context context, List<JSONObject> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, JSONObject data) {
            if (data != null) {
                // Positions 0, 3, 6 and so on hide the line_view divider, and all other positions
                // show it.
                if (position % 3 == 0) {
                    holder.setVisibility(R.id.line_view, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.line_view, View.VISIBLE);
                }
                TextView tv = (TextView) holder.getView(R.id.job_benefits_name);
                String itemName = data.optString("name");
                tv.setText(itemName);
                // The icon name is built from icon_type padded to two digits, so icon_type 5 gives
                // "ic_benefits_05", and a missing icon_type gives "ic_benefits_00".
                int resourceId = GKUtils.getDrawableResource(mContext, String.format("ic_benefits_%02d", data.optInt("icon_type")));
                // Only a positive resource id is loaded; otherwise the label keeps no icon from
                // this call.
                if (resourceId > 0) {
                    Drawable drawable = mContext.getResources().getDrawable(resourceId);
                    // setCompoundDrawables draws using the drawable's current bounds, so the
                    // bounds are set here to its minimum size; left at zero, nothing would be
                    // drawn.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }

    }

}
