/*
 * Shows the signed-in user's name and avatar above a swipeable pager of job application cards, and
 * relays feedback on those applications to the server. Loading runs as a chain: getMyApplyInfos
 * fetches regular applications, then getOnGoingApplyInfo fetches ongoing ones whatever the first
 * result was. dealWithHttpResponse then builds fragments on a worker thread, ongoing ones first,
 * before handler updates the views. EventBus events trigger reloads, deferred through
 * mIsNeedRefresh while paused. A feedback event posts to the server and may offer sharing through
 * ShareActivity, whose result returns in onActivityResult.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.StoreJobsViewPagerAdapter;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.ApplicationFeedBackEvent;
import com.prirotia.events.NewMsgInfoEvent;
import com.prirotia.events.RefreshApplyListEvent;
import com.prirotia.events.UserInfoEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.ui.fragment.GKApplyJobFragment;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.prirotia.utils.NetUtils;
import com.prirotia.utils.ShareUtils;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.material.progress.ProgressWheel;
import com.gikoo5lib.widget.viewpager.indicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKMyApplyPager extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView mCloseBtn;

    private ImageView mSettingBtn;

    private ImageView mHeadImage;

    private TextView mUserName;

    ArrayList<Fragment> fragments;

    private ViewPager mApplyJobsViewPager;

    private StoreJobsViewPagerAdapter mApplyPagerAdapter;

    private TextView mApplyJobsText;

    private CirclePageIndicator mApplyJobsIndicator;

    private TextView mEmptyView;

    private ProgressWheel mProgress;

    private DisplayImageOptions mImageOptions;

    /**
     * Set when a reload event arrives while paused; onResume clears it and does one refresh, so
     * several events during a pause collapse into a single reload.
     */
    private boolean mIsNeedRefresh;

    /**
     * True between onPause and onResume; the event handlers check it to choose between reloading
     * now and deferring.
     */
    private boolean mIsPaused;
    /**
     * Application id from the "applicationID" extra; on the first load the page whose item has
     * this id is selected and flagged with setCheckEventStatusChanged.
     */
    private String mID;

    /**
     * Latest raw responses of the two requests. They are overwritten only on success, so after a
     * failed reload the earlier response is reused.
     */
    private JSONObject mApplyResponse, mOnGoingResponse;
    /**
     * Read once in onCreate; while true, every load jumps to page 0, where the ongoing
     * applications sit.
     */
    private boolean mShowOnGoingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_my_apply_pager);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mID = getIntent().getStringExtra("applicationID");
        // The stored flag is read and then immediately reset to false, along with "is_updated", so
        // it affects only the activity opened right after it was set.
        mShowOnGoingData = GKPreferences.getBoolean(
                "show_ongoing_data", false);
        GKPreferences.putBoolean("is_updated", false);
        GKPreferences.putBoolean("show_ongoing_data", false);

        initViews();
        initDatas();

        // Registered once the views exist, since the onEvent handlers update them; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        mImageOptions = ImageUtils
                .getDefaultOptionsBuilder(R.drawable.ic_user_default_head)
                .build();
        mCloseBtn = (ImageView) findViewById(R.id.apply_close_btn);
        mSettingBtn = (ImageView) findViewById(R.id.apply_setting_btn);
        mHeadImage = (ImageView) findViewById(R.id.apply_user_head_img);
        mUserName = (TextView) findViewById(R.id.apply_user_name);
        mProgress = (ProgressWheel) findViewById(R.id.loading_progress);
        mEmptyView = (TextView) findViewById(R.id.apply_empty_view);
        mCloseBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mHeadImage.setOnClickListener(this);

        mApplyJobsViewPager = (ViewPager) findViewById(R.id.apply_job_viewpager);
        // The adapter starts with no fragment list; handler supplies one through setFragments once
        // data arrives.
        mApplyPagerAdapter = new StoreJobsViewPagerAdapter(getSupportFragmentManager(), null);
        mApplyJobsViewPager.setAdapter(mApplyPagerAdapter);
        mApplyJobsViewPager.addOnPageChangeListener(this);
        mApplyJobsText = (TextView) findViewById(R.id.apply_jobs_viewpager_text);
        mApplyJobsIndicator = (CirclePageIndicator) findViewById(R.id.apply_jobs_viewpager_indicator);
        // The indicator is bound to the pager here; showIndicator later decides whether the dots
        // or the "n / total" text is visible.
        mApplyJobsIndicator.setViewPager(mApplyJobsViewPager);

    }

    private void initDatas() {
        loadUserInfo();
        // false marks the first load, so handler may jump to the page for mID.
        getMyApplyInfos(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        if (mIsNeedRefresh) {
            mIsNeedRefresh = false;
            // true keeps the current page instead of jumping to mID's page.
            getMyApplyInfos(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsPaused = true;
    }

    private void getMyApplyInfos(final boolean isRefresh) {
        // The spinner stays visible until handler, or the failure branch in getOnGoingApplyInfo,
        // hides it.
        mProgress.setVisibility(View.VISIBLE);
        GKHttpApi.getInstance().get(this, GKApi.GET_USER_APPLY,
                "GET_USER_APPLY", new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        mApplyResponse = response;
                        // The second request starts only from inside this callback, so the two run
                        // one after the other and mApplyResponse is already set when the ongoing
                        // data arrives.
                        getOnGoingApplyInfo(isRefresh);
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        // A failed first request still goes on to the second one, keeping whatever
                        // mApplyResponse held before, which is null on the first load.
                        getOnGoingApplyInfo(isRefresh);
                    }
                });
    }

    private void getOnGoingApplyInfo(final boolean isRefresh) {
        GKHttpApi
                .getInstance()
                .get(this, GKApi.GET_ROBOT_APPLY, "GET_ROBOT_APPLY",
                        new OnJsonHttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                mOnGoingResponse = response;
                                dealWithHttpResponse(isRefresh);
                            }

                            @Override
                            public void onFailure(VolleyError error, boolean isTokenExpired) {
                                mProgress.setVisibility(View.GONE);
                                // With no regular data either, the empty view shows a network
                                // error or a general load error, depending on the Volley error.
                                // Otherwise the regular data is still shown, with mOnGoingResponse
                                // left from earlier or null.
                                if (mApplyResponse == null) {
                                    if (NetUtils.isNetError(error)) {
                                        showEmpty(R.string.common_net_error);
                                    } else {
                                        showEmpty(R.string.common_load_error);
                                    }
                                } else {
                                    dealWithHttpResponse(isRefresh);
                                }
                            }
                        });
    }

    private void dealWithHttpResponse(final boolean isRefresh) {
        // With neither response available there is nothing to build, so the load stops with the
        // network error text.
        if (mApplyResponse == null && mOnGoingResponse == null) {
            mProgress.setVisibility(View.GONE);
            showEmpty(R.string.common_net_error);
        } else {
            // The fragment list is built on a worker thread, in its own list and index, which the
            // message hands to the handler. All view changes wait for the handler message, which
            // runs on the main thread.
            new Thread() {
                public void run() {
                    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
                    int selectIndex = 0;
                    int i;
                    ArrayList<JSONObject> jsObjects = new ArrayList<JSONObject>();
                    if (mApplyResponse != null) {
                        JSONArray results = mApplyResponse.optJSONArray("results");
                        if (results != null && results.length() > 0) {
                            for (i = 0; i < results.length(); i++) {
                                JSONObject jobJsonObj = results.optJSONObject(i);
                                jsObjects.add(jobJsonObj);
                            }
                        }
                    }
                    // Regular items are reordered by GKUtils.getApplySortByIM before fragments are
                    // made, so selectIndex counts positions in the sorted order.
                    ArrayList<JSONObject> jobList = GKUtils.getApplySortByIM(jsObjects);
                    for (i = 0; i < jobList.size(); i++) {
                        final GKApplyJobFragment fg = GKApplyJobFragment.newInstance(jobList.get(i));
                        JSONObject item = jobList.get(i);
                        // If several items carry mID, the last one wins; with mID empty nothing
                        // matches and selectIndex stays 0.
                        if (!TextUtils.isEmpty(mID) && item.optString("id").equals(mID)) {
                            selectIndex = i;
                            fg.setCheckEventStatusChanged();
                        }
                        fragments.add(fg);
                    }

                    // ongoing applications are shown in front of the regular ones
                    if (mOnGoingResponse != null) {
                        JSONArray results = mOnGoingResponse.optJSONArray("results");
                        if (results != null && results.length() > 0) {
                            // Shifts the regular selection past the ongoing pages inserted in
                            // front: e.g. a match at sorted index 2 with 3 ongoing results moves
                            // to page 5.
                            selectIndex += results.length();
                            List<Fragment> onGoingFragments = new ArrayList<Fragment>();
                            for (i = 0; i < results.length(); i++) {
                                JSONObject jsonObj = results.optJSONObject(i);
                                onGoingFragments.add(GKApplyJobFragment.newInstance(jsonObj, true));
                            }
                            fragments.addAll(0, onGoingFragments);
                        }
                    }
                    // what 1 marks a finished build; arg1 carries the refresh flag (1 for a
                    // refresh, 0 for a first load) and arg2 the page to select.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = fragments;
                    msg.arg2 = selectIndex;
                    if (isRefresh) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 0;
                    }
                    handler.sendMessage(msg);
                }
            }.start();

        }
    }

    private void showEmpty(int tipsRes) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(tipsRes);
    }

    /**
     * The handler takes this page index, with the fragment list, from the worker thread's message.
     */
    int selectIndex = 0;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Hidden for any message, before the what check.
                mProgress.setVisibility(View.GONE);
                if (msg.what == 1) {
                    // Replaces the activity's fragments field with the list just built on the
                    // worker thread.
                    fragments = (ArrayList<Fragment>) msg.obj;
                    selectIndex = msg.arg2;
                    if (fragments.isEmpty()) {
                        showEmpty(R.string.job_apply_empty);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mApplyPagerAdapter.setFragments(fragments);
                    if (mApplyPagerAdapter.getCount() > 0) {
                        // Uses the pager's current page for now; if setCurrentItem below changes
                        // the page, onPageSelected calls showIndicator again.
                        showIndicator(mApplyJobsViewPager.getCurrentItem());
                    } else {
                        mApplyJobsText.setVisibility(View.GONE);
                        mApplyJobsIndicator.setVisibility(View.GONE);
                    }
                    // mShowOnGoingData overrides both cases and forces page 0. Otherwise only a
                    // first load (arg1 0) moves to selectIndex, and a refresh leaves the user on
                    // the page they were viewing.
                    if (mShowOnGoingData) {
                        mApplyJobsViewPager.setCurrentItem(0);
                    } else {
                        if (msg.arg1 == 0) {
                            mApplyJobsViewPager.setCurrentItem(selectIndex);
                        }
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The guard runs before the buttons are matched, so all three buttons share it.
        if (GKUtils.isViolentClick()) {
            return;
        }
        if (v == mCloseBtn) {
            finish();
            // Closes with a slide-down exit animation, the same one onKeyDown uses for back.
            overridePendingTransition(0, R.anim.translate_bottom_out);
        } else if (v == mSettingBtn) {
            startActivity(new Intent(this, GKSettingPager.class));
        } else if (v == mHeadImage) {
            startActivity(new Intent(this, GKUserSettingPager.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels by the tags passed to get in getMyApplyInfos and getOnGoingApplyInfo.
        GKHttpApi.getInstance().cancelAll("GET_ROBOT_APPLY");
        GKHttpApi.getInstance().cancelAll("GET_USER_APPLY");
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Refreshes name and avatar from preferences whenever a UserInfoEvent is posted.
     */
    public void onEvent(UserInfoEvent event) {
        loadUserInfo();
    }

    public void onEvent(NewMsgInfoEvent event) {
        // Both reload events share this rule: reload now if the page is active, otherwise defer to
        // onResume through mIsNeedRefresh.
        if (!mIsPaused) {
            getMyApplyInfos(true);
        } else {
            mIsNeedRefresh = true;
        }
    }

    public void onEvent(RefreshApplyListEvent event) {
        if (!mIsPaused) {
            getMyApplyInfos(true);
        } else {
            mIsNeedRefresh = true;
        }
    }

    private void loadUserInfo() {
        // Name and avatar come from stored preferences, not the network, with "" as the default
        // for both.
        mUserName.setText(GKPreferences.getString("real_name", ""));
        final String headIcon = GKPreferences.getString(
                "icon", "");
        ImageLoader.getInstance().displayImage(headIcon, mHeadImage, mImageOptions);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, closes the page; repeats from a held key
        // go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndicator(position);

    }

    /**
     * More than 10 pages switches from dots to text: e.g. index 4 of 12 pages shows "5 / 12"; with
     * 10 or fewer, the dots show and the text is hidden.
     */
    private void showIndicator(int index) {
        if (mApplyPagerAdapter.getCount() > 10) {
            mApplyJobsIndicator.setVisibility(View.GONE);
            mApplyJobsText.setVisibility(View.VISIBLE);
            mApplyJobsText.setText((index + 1) + " / "
                    + mApplyPagerAdapter.getCount());
        } else {
            mApplyJobsText.setVisibility(View.GONE);
            mApplyJobsIndicator.setVisibility(View.VISIBLE);
        }
    }

    private String mShareLogo;
    private String mShareUrl;
    private String mShareContent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share fields come from the feedback success response.
        if (resultCode == RESULT_OK && ShareActivity.SHARE_REQUES_CODE == requestCode) {
            // The share target type chosen in ShareActivity, or -1 if the extra is missing.
            int type = data.getIntExtra("job_share_type", -1);
            String shareTitle = "好消息与你分享！";
            UMImage shareLogo = new UMImage(this, mShareLogo);
            String shareContent = mShareContent;
            // mShareUrl is appended to GKApi.SERVER_1, so it is a path relative to that server.
            String shareUrl = GKApi.SERVER_1 + mShareUrl;
            ShareUtils.share(GKMyApplyPager.this, type, shareTitle, shareLogo, shareContent, shareUrl, null);
        }
    }

    public void onEvent(ApplicationFeedBackEvent event) {
        if (event != null) {
            doAppyFeedBack(event.type, event.applicationId, event.eventId, event.reason);
        }
    }

    /**
     * Sends the user's answer for one application event. reply_code is type, and reply_reason is
     * added only when type is 0, the value GKRevokeReasonPager sends with its reason 0 to 2.
     */
    private void doAppyFeedBack(final int type, String applicationId,
            String eventId, int reason) {
        final SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(this,
                SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setContentText("反馈中，请稍后...");
        // The non-cancelable progress dialog stays up until the request ends.
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("application", applicationId);
        params.put("event", eventId);
        params.put("reply_code", type);
        if (type == 0) {
            params.put("reply_reason", reason);
        }

        GKHttpApi.getInstance().post(this, GKApi.EVENT_FEEDBACK, params, "EVENT_FEEDBACK", true, new OnJsonHttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.e("onSuccess", "" + response);
                // For type 1 with a "msg" object, the same dialog becomes a confirm prompt naming
                // the store and position, and its confirm button opens ShareActivity for a result.
                // The share fields are stored first for onActivityResult.
                if (type == 1) {
                    JSONObject msg = response == null ? null : response.optJSONObject("msg");
                    if (msg == null) {
                        mSweetAlertDialog.dismiss();
                        getMyApplyInfos(true);
                        // Returns right after its own reload, so the shared reload at the end does
                        // not run a second time.
                        return;
                    }
                    mShareLogo = msg.optString("shared_icon");
                    mShareUrl = msg.optString("shared_url");
                    mShareContent = msg.optString("shared_content");
                    String storeName = msg.optString("store_name");
                    String positionName = msg.optString("position_name");
                    mSweetAlertDialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                    mSweetAlertDialog.setConfirmText("去炫耀");
                    mSweetAlertDialog.setCancelText("取消");
                    mSweetAlertDialog.showCancelButton(true);
                    mSweetAlertDialog.showTitle(false);
                    mSweetAlertDialog.setContentText(getString(
                            R.string.job_apply_complete, storeName,
                            positionName));
                    mSweetAlertDialog
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(
                                        SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    Intent shareIntent = new Intent(GKMyApplyPager.this, ShareActivity.class);
                                    startActivityForResult(shareIntent, ShareActivity.SHARE_REQUES_CODE);
                                }
                            });
                } else {
                    // Every other type closes the dialog and shows a short toast.
                    mSweetAlertDialog.dismiss();
                    Toast.makeText(GKMyApplyPager.this, "已自动帮你撤销该申请", Toast.LENGTH_SHORT).show();
                }
                // Reloads with the refresh flag, so the user stays on the current page; in the
                // type 1 prompt branch this runs while the dialog is still open.
                getMyApplyInfos(true);
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // Failure closes the dialog and shows a toast but triggers no reload.
                mSweetAlertDialog.dismiss();
                Toast.makeText(GKMyApplyPager.this, "反馈失败，请稍后重试",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
