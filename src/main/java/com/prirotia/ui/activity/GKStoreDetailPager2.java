/*
 * Shows one store's open jobs and handles applying, robot interviews, revoking, favoriting and
 * sharing for them. onCreate reads the query and recommend flag from the intent, builds the views,
 * then initDatas fetches the store's results: the first valid item fills the header and image
 * carousel, and every item goes to the card container. Card actions arrive as EventBus events,
 * which is why the activity registers after setup and unregisters in onDestroy; several finished
 * actions call initDatas again to reload the list. The shared mDialog is created by showProgress
 * or doRevoke and then switched in place by the response handlers, so those handlers assume it
 * already exists.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.app.Constants;
import com.prirotia.app.GKDayPreferences;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.FavoriteEvent;
import com.prirotia.events.NewMsgInfoEvent;
import com.prirotia.events.OpenApplyListEvent;
import com.prirotia.events.RevokeFeedBackEvent;
import com.prirotia.events.SyncJobListEvent;
import com.prirotia.events.UserApplyEvent;
import com.prirotia.events.WxLotteryEvent;
import com.prirotia.events.WxShareEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;
import com.hyphenate.easeui.http.GKApi;
import com.prirotia.utils.GKStatistic;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ShareUtils;
import com.prirotia.view.GKCardContainer;
import com.prirotia.view.GKPopMenu;
import com.prirotia.view.GKPositionCardView;
import com.prirotia.view.autoscroll.AutoScrollAdapter;
import com.prirotia.view.autoscroll.AutoScrollViewPager;
import com.prirotia.view.autoscroll.NewsLinePageIndicator;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.material.progress.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks from the back and more buttons only; all other actions arrive as EventBus
 * onEvent methods.
 */
public class GKStoreDetailPager2 extends BaseActivity implements View.OnClickListener {

    private GKCardContainer mCardContainer;

    private View mBackBtn;

    private AutoScrollViewPager mAutoScrollPager;
    private NewsLinePageIndicator mPagerIndicator;
    private AutoScrollAdapter mImageAdapter;

    private TextView mBrandName;
    private TextView mStoreName;
    private TextView mStoreDistance;
    private ImageView mStoreLogo;
    private ProgressWheel mLoadigProgress;

    private GKPopMenu mPopMenu;

    private SweetAlertDialog mDialog;

    /**
     * Appended as-is to GKApi.GET_STORE_INFO on every load, so it holds whatever query text the
     * caller put in the job_query extra.
     */
    private String mJobQuery;

    /**
     * Set from the first result of the first load. Once non-null, later reloads skip the header
     * block, so the header keeps the first load's values.
     */
    private JSONObject mBrandInfo;

    /**
     * Cleared and rebuilt on every load. doLocation takes its first entry as the store info.
     */
    private List<JSONObject> mJobList = new ArrayList<JSONObject>();
    /**
     * The adapter is built on this same list, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the carousel.
     */
    private List<String> mImageList = new ArrayList<String>();

    private View mMoreBtn;


    /**
     * The raw image array is handed whole to the image viewer, while mImageList holds only the url
     * strings taken from it.
     */
    private JSONArray mStoreImages;

    private JSONObject mStoreInfo;

    /**
     * Saved by the WxShareEvent handler and read in onActivityResult when ShareActivity returns,
     * so it must outlive the round trip to that screen.
     */
    private JSONObject mShareInfo;

    /**
     * A pending robot-interview request held across a reload. updateStoreInfo consumes it and then
     * sets it back to null.
     */
    private UserApplyEvent mRobotEvent;
    /**
     * When true, from=recommend is added to both the store query and the apply parameters.
     */
    private boolean isFromRecommend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_store_detail_pager2);

        // Both extras are read before initDatas because the request URL is built from them.
        isFromRecommend = getIntent().getBooleanExtra("job_recommend", false);
        mJobQuery = getIntent().getStringExtra("job_query");
        initViews();
        initDatas();

        // Registering comes after initViews and initDatas, so any event handler already finds the
        // views and the first request in flight.
        EventBus.getDefault().register(this);
    }

    private void initViews() {

        mBackBtn = findViewById(R.id.btn_back);

        mMoreBtn = findViewById(R.id.btn_more);
        // Hidden until store info arrives, because both menu actions read mBrandInfo or mJobList,
        // which are filled by updateStoreInfo.
        mMoreBtn.setVisibility(View.GONE);


        mStoreLogo = (ImageView) findViewById(R.id.img_store_logo);

        mBrandName = (TextView) findViewById(R.id.brand_name);

        mStoreName = (TextView) findViewById(R.id.store_name);

        mStoreDistance = (TextView) findViewById(R.id.store_distance);

        mLoadigProgress = (ProgressWheel) findViewById(R.id.loading_progress);

        mCardContainer = (GKCardContainer) findViewById(R.id.card_container);

        mAutoScrollPager = (AutoScrollViewPager) findViewById(R.id.poster_view);
        mAutoScrollPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        mAutoScrollPager.setInterval(3000);

        mPagerIndicator = (NewsLinePageIndicator) findViewById(R.id.poster_indicator);

        mImageAdapter = new AutoScrollAdapter(this, mImageList,
                new AutoScrollAdapter.OnHeadItemClickListener() {
                    @Override
                    public void onHeadItemClick(String url) {
                        // Only real store images open the viewer. When the carousel shows only the
                        // default drawable, mStoreImages is null or empty and the tap does
                        // nothing. The pager index lines up with the viewer because mImageList is
                        // built in the same order as mStoreImages.
                        if (mStoreImages != null && mStoreImages.length() > 0) {
                            Intent it = new Intent(GKStoreDetailPager2.this, GKImageViewerPager.class);
                            it.putExtra("image_urls", mStoreImages.toString());
                            it.putExtra("image_index", mAutoScrollPager.getCurrentItem());
                            startActivity(it);
                            overridePendingTransition(R.anim.image_zoom_in, 0);
                        }
                    }
                });

        mAutoScrollPager.setAdapter(mImageAdapter);
        mPagerIndicator.setViewPager(mAutoScrollPager);


        mBackBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
    }


    /**
     * Shows the spinner and builds the store query from mJobQuery, the optional location and the
     * recommend flag. On success it stores the application counts and either closes the screen
     * when there are no results or hands the results to updateStoreInfo. Both closing paths post
     * SyncJobListEvent so the job list can refresh.
     */
    private void initDatas() {
        mLoadigProgress.setVisibility(View.VISIBLE);
        String url = GKApi.GET_STORE_INFO+ mJobQuery;

        // The default of -1 fails the positive check below, so with no stored location the loc
        // parameter is left out. Only values above zero are ever sent.
        float lat = GKPreferences.getFloat("location_current_latitude", -1);
        float lng = GKPreferences.getFloat("location_current_longitude", -1);

        if (lat > 0 && lng > 0) {
            // Locale.US keeps '.' as the decimal separator, and %f prints six decimals. For
            // example, 30.5 and 120.25 become "&loc=30.500000,120.250000".
            url += String.format(Locale.US, "&loc=%f,%f", lat, lng);
        }

        if (isFromRecommend) {
            url += "&from=recommend";
        }


        // The tag "GET_STORE_INFO" is the one onDestroy cancels.
        GKHttpApi.getInstance().get(this,url, "GET_STORE_INFO", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mLoadigProgress.setVisibility(View.GONE);
                if (response != null) {
                    // The counters are saved before the results check, so they update even when
                    // the screen then closes for an empty result.
                    GKPreferences.putInt("application_total",response.optInt("total_application"));
                    GKPreferences.putInt("application_today",response.optInt("today_application"));
                    JSONArray results = response.optJSONArray("results");
                    if (results == null || results.length() == 0) {
                        Toast.makeText(GKStoreDetailPager2.this,
                                "该岗位暂不招聘！", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new SyncJobListEvent());
                        finish();
                    } else {
                        updateStoreInfo(results);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                mLoadigProgress.setVisibility(View.GONE);
                Toast.makeText(GKStoreDetailPager2.this,
                        "网络加载失败，请稍检查网络再试！", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new SyncJobListEvent());
                finish();
            }
        });
    }

    /**
     * Rebuilds mJobList from every non-null result and fills the header, logo, names, distance and
     * carousel only when mBrandInfo is still null. It then gives the whole list to the card
     * container and finally settles any pending robot-interview event against the fresh
     * application_status of the matching job.
     */
    public void updateStoreInfo(JSONArray results) {
        JSONObject robotApplyItem = null;
        int robotApplyJobId = 0;

        // Without an enabled robot event the id stays 0. The cast requires the job_id parameter to
        // be an Integer.
        if (mRobotEvent != null && mRobotEvent.isRobotInterviewEnable()) {
            robotApplyJobId = (Integer) mRobotEvent.getParams().get("job_id");
        }

        mJobList.clear();
        for (int i = 0; i < results.length(); i++) {
            JSONObject resultItem = results.optJSONObject(i);
            if (resultItem != null) {
                mJobList.add(resultItem);

                // When several items share the id, the last one scanned wins.
                if (robotApplyJobId == resultItem.optInt("id")) {
                    robotApplyItem = resultItem;
                }

                if (mBrandInfo == null) {
                    mBrandInfo = resultItem.optJSONObject("brand");
                    ImageLoader.getInstance().displayImage(mBrandInfo.optString("logo"), mStoreLogo);

                    String brandName = mBrandInfo.optString("name");
                    mBrandName.setText(brandName);
                    mStoreInfo = resultItem.optJSONObject("store");
                    // Removes the brand name from the store name without trimming. For example,
                    // brand "Acme" and store "Acme Downtown" give " Downtown", with the leading
                    // space kept.
                    mStoreName.setText(mStoreInfo.optString("name").replace(brandName, ""));

                    String distance = resultItem.optString("distance_text");
                    if (TextUtils.isEmpty(distance)) {
                        mStoreDistance.setText("暂时无法获取您的定位信息");
                    } else {
                        mStoreDistance.setText(distance);
                    }

                    mStoreImages = resultItem.optJSONArray("store_images_info_list");

                    mImageList.clear();
                    // Each image object contributes its url field, in array order.
                    if (mStoreImages != null && mStoreImages.length() >= 0) {
                        for (int index = 0; index < mStoreImages.length(); index++) {
                            mImageList.add(mStoreImages.optJSONObject(index).optString("url"));
                        }
                    }

                    if (mImageList.size() == 0) {
                        mImageList.add("drawable://" + R.drawable.ic_branch_store_default);
                    }

                    if (mImageList.size() > 1) {
                        mPagerIndicator.setVisibility(View.VISIBLE);
                        // Integer division happens before the conversion to float. For example, a
                        // width of 1080 with 4 images gives 1080/2/4 = 135, and with 7 images
                        // 540/7 truncates to 77.
                        float lineWidth = getResources().getDisplayMetrics().widthPixels/2/mImageList.size();
                        mPagerIndicator.setLineWidth(lineWidth);
                    } else {
                        mPagerIndicator.setVisibility(View.INVISIBLE);
                    }

                    mImageAdapter.notifyDataSetChanged();

                    // The more menu becomes usable only once mBrandInfo and the job list exist.
                    mMoreBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        mCardContainer.setDatas(mJobList);


        if (robotApplyItem != null) {
            // A missing application_status reads as -1, meaning the job has not been applied to
            // yet, so the robot interview request is sent. Otherwise a notice dialog is shown
            // instead.
            if (robotApplyItem.optInt("application_status", -1) == -1) {
                //没有申请过
                applyJobWithRobot(mRobotEvent.getParams());
            } else {
                //申请过
                SweetAlertDialog dialog = new SweetAlertDialog(this);
                dialog.setCancelable(false);
                dialog.setContentText("您已经申请过该岗位");
                dialog.setConfirmText("知道了");
                dialog.show();
            }

            // Cleared so that later reloads, such as those after an apply or revoke, do not start
            // the robot interview again.
            mRobotEvent = null;
        }
    }

    /**
     * A robot-interview request is not sent at once. It is stored and the store info is reloaded,
     * so updateStoreInfo can check the latest application_status first. Ordinary applies go
     * straight to applyJob.
     */
    public void onEvent(UserApplyEvent event) {
        if (event != null) {
            if (event.isRobotInterviewEnable()) {
                mRobotEvent = event;
                initDatas();
            } else {
                applyJob(event.getParams());
            }
        }
    }


    //机器人面试，只在未申请过的情况下才调用
    private void applyJobWithRobot(final Map<String, Object> params) {
        // showProgress creates the mDialog that both callbacks below dismiss or turn into an
        // error.
        showProgress();
        saveUserInfo(params);

        GKHttpApi.getInstance().post(this, GKApi.ROBOT_INTERVIEW, params, "applyJobWithRobot", true, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mDialog.dismissWithAnimation();
                if (response != null) {
                    // Falls back to null when the response has no serve_bot_name, so the chat
                    // target can be null.
                    String robotUsername = response.optString("serve_bot_name", null);

                    String username = GKPreferences.getString("ease_username", null);
                    String password = GKPreferences.getString("ease_password", null);

                    IMParams imParams = new IMParams();
                    imParams.setUsername(username);
                    imParams.setPassword(password);
                    imParams.setUserAvatar(GKPreferences.getString("icon", null));
                    imParams.setDisplayname(GKPreferences.getString("real_name", null));

                    imParams.setTouser(robotUsername);
                    // Concatenating with "" turns a missing job_id into the text "null".
                    imParams.setMessageTagId("" + params.get("job_id"));
                    imParams.setShowLoginProgress(true);
                    imParams.setRobotInterview(true);
                    IMHelper.getInstance().startIMChat(GKStoreDetailPager2.this, imParams,null);
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {

                // On token expiry the dialog just closes. Any other failure turns the progress
                // dialog into the error state.
                if (isTokenExpired) {
                    mDialog.dismissWithAnimation();
                } else {
                    showError();
                }
            }
        });
    }

    //没有申请职位
    private void applyJob(final Map<String, Object> params) {

        // The profile fields in the params are saved to preferences before the request goes out,
        // whatever its result.
        saveUserInfo(params);

        //从推荐进入时按求职推荐来统计申请
        if (isFromRecommend) {
            // This changes the map passed in by the UserApplyEvent, not a copy.
            params.put("from", "recommend");
        }

        doApply(params, GKApi.POST_APPLY_JOB, "POST_APPLY_JOB");
    }

    //重新申请已经申请过的职位
    private void reapplyJob(String jobId) {
        // A reapply sends only the job id plus the optional from flag. No profile fields are saved
        // here.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("job", jobId);

        //从推荐进入时按求职推荐来统计申请
        if (isFromRecommend) {
            params.put("from", "recommend");
        }

        doApply(params, GKApi.POST_REAPPLY_JOB, "POST_REAPPLY_JOB");
    }

    /**
     * Shared by first applies and reapplies. It shows the progress dialog, posts, then branches on
     * the response's code string. An empty code or "200" counts as success, and other listed codes
     * lead to a retry prompt, a warning, a toast, or a toast followed by closing the screen. Every
     * branch except the closing one ends by reloading the store info.
     */
    private void doApply(final Map<String, Object> params,String url, String tag) {

        showProgress();

        GKHttpApi.getInstance().post(this, url, params, tag, true, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // With no body, the dialog closes without any reload.
                if (response == null) {
                    mDialog.dismissWithAnimation();
                    return;
                }

                String code = response.optString("code");

                // On success the progress dialog becomes the success dialog, an ad-source
                // statistic may be sent, and an application-limit tip may follow.
                if (GKUtils.isStringEmpty(code) || "200".equals(code)) {
                    showSuccess(response);

                    String adId = GKPreferences.getString("ad_jump_ad_id", null);
                    // The mode defaults to NORMAL, which matches neither ad branch, so no ad
                    // statistic is sent.
                    int mode = GKPreferences.getInt("app_launch_mode",Constants.LaunchMode.NORMAL);

                    if (Constants.LaunchMode.AD_APP == mode) {
                        GKStatistic.notifyAD(adId, Constants.AD.TYPE_APP_APPLY);
                    } else if (Constants.LaunchMode.AD_WX == mode) {
                        GKStatistic.notifyAD(adId, Constants.AD.TYPE_WECHAT_APPY);
                    }

                    showAfterApplyLimitTips(response.optInt("total_application"),
                            response.optInt("today_application"));
                } else if ("2001".equals(code)) {
                    // The job id comes from the "job" key of the original params. String.valueOf
                    // gives "null" if that key is absent.
                    showRetry(response.optString("detail"), String.valueOf(params.get("job")));
                } else if ("2002".equals(code) || "2003".equals(code)) {
                    showWaring(response.optString("detail"));
                } else if ("2004".equals(code) || "2005".equals(code)) {
                    Toast.makeText(GKStoreDetailPager2.this,
                            response.optString("detail"), Toast.LENGTH_LONG).show();
                    mDialog.dismissWithAnimation();
                } else if ("2010".equals(code)) {
                    Toast.makeText(GKStoreDetailPager2.this,
                            response.optString("detail"), Toast.LENGTH_LONG).show();
                    mDialog.dismissWithAnimation();
                    // Closes the screen without reaching initDatas below, since the activity is
                    // finishing.
                    EventBus.getDefault().post(new SyncJobListEvent());
                    finish();
                    return;
                } else if ("2020".equals(code)) {
                    Toast.makeText(GKStoreDetailPager2.this,
                            response.optString("detail"), Toast.LENGTH_LONG).show();
                    mDialog.dismissWithAnimation();
                } else {
                    mDialog.dismissWithAnimation();
                }

                // The other branches all reload, so the cards show the new application state.
                initDatas();
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // Token expiry closes the dialog quietly; other failures show the apply error.
                if (isTokenExpired) {
                    mDialog.dismissWithAnimation();
                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Shows a centered long toast only at exact counts, and the first match wins: today == 3 is
     * checked before the totals. For example, total 20 with today 3 gives the "3/5" tip, while
     * total 2 with today 1 returns without any toast.
     */
    private void showAfterApplyLimitTips(int totalApplication, int todayApplication ) {

        String title = null;
        String content = null;

        if (todayApplication == 3)
        {
            title = "3/5";
            content = "每天最多可以新申请5个岗位，您已经申请3个啦！";
        }
        else if (totalApplication == 1)
        {
            title = "1/25";
            content = "您最多可以有25个进行中的申请，已经申请了1个岗位啦！";
        }
        else if (totalApplication == 20)
        {
            title = "20/25";
            content = "您最多可以有25个进行中的申请，已经申请了20个岗位啦！";
        }
        else {
            return;
        }

        Toast toast = Toast.makeText(this, title + "\n" + content, Toast.LENGTH_LONG);
        // The message view is looked up by the framework id android.R.id.message. If it is not
        // found, the toast shows with its default alignment.
        TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
        if (tv != null) tv.setGravity(Gravity.CENTER);
        toast.show();
    }


    private void showProgress() {
        // A new dialog replaces the mDialog reference each time. showSuccess, showRetry,
        // showWaring and showError later change this same instance instead of creating their own.
        mDialog = new SweetAlertDialog(this);
        mDialog.setCancelable(false);
        mDialog.showTitle(false);
        mDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        mDialog.setContentRes(R.string.job_apply_progress);
        mDialog.showCancelButton(false);
        mDialog.setConfirmClickListener(null);
        mDialog.show();
    }

    /**
     * Turns the open progress dialog into a success dialog with a cancel button. Only the confirm
     * button goes on to the manager chat, and it passes along the original apply response.
     */
    private void showSuccess(final JSONObject response) {
        mDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        mDialog.showCancelButton(true);
        mDialog.setCancelText("暂时不用");
        mDialog.setContentRes(R.string.job_apply_success_detail);
        mDialog.setConfirmRes(R.string.dialog_ok);
        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                checkIMTouser(response);
            }
        });
    }

    /**
     * Needs manager_huanxin_info in the apply response; without it only an error toast shows.
     * Otherwise it posts the application id and the manager username to POST_JOB_CHECK. A code of
     * 2001 opens the chat from the check response, 2002 or 2003 opens it from the original apply
     * response, and any other outcome gives the error toast.
     */
    private void checkIMTouser(final JSONObject json) {

        // This spinner is shown only when the check request is actually sent. Each callback
        // dismisses it first.
        final SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(THIS, SweetAlertDialog.PROGRESS_TYPE).setTitleRes(R.string.dialog_progress);
        mSweetAlertDialog.setCancelable(false);

        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mSweetAlertDialog.dismiss();
                if (response != null) {
                    // Uses the project's own GKUtils helper to log the raw check response.
                    GKUtils.dazhi("校验----" + response.toString());
                    int code = response.optInt("code");

                    if (code == 2001) {
                        goToIMPager(response);
                    } else if (code == 2002 || code == 2003) {
                        goToIMPager(json);
                    } else {
                        Toast.makeText(THIS, R.string.im_check_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(THIS, R.string.im_check_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                mSweetAlertDialog.dismiss();
                Toast.makeText(THIS, R.string.im_check_error, Toast.LENGTH_LONG).show();
            }
        };

        JSONObject huanxinObject = json.optJSONObject("manager_huanxin_info");
        if (huanxinObject == null) {
            Toast.makeText(THIS, R.string.im_check_error, Toast.LENGTH_LONG).show();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("application", json.optString("application_id"));
            params.put("manager_huanxin_username", huanxinObject.optString("username"));
            mSweetAlertDialog.show();
            GKHttpApi.getInstance().post(THIS, GKApi.POST_JOB_CHECK, params, "CHECK_JOB", false, callback);
        }
    }

    private void goToIMPager(JSONObject json) {
        // The same manager info is needed again here because the check response may be passed in
        // instead of the apply response.
        JSONObject huanxinObject = json.optJSONObject("manager_huanxin_info");
        if (huanxinObject == null) {
            Toast.makeText(THIS, R.string.im_check_error, Toast.LENGTH_LONG).show();
        } else {
            // The automatic message is sent before the chat screen starts.
            sendAnewMessage(json);
            Intent intent = new Intent(THIS, GKIMChatPager.class);
            intent.putExtra("userId", huanxinObject.optString("username"));
            intent.putExtra("extend_attr_to_displayname", huanxinObject.optString("display_name"));
            intent.putExtra("extend_attr_to_avatar", huanxinObject.optString("icon"));

            intent.putExtra("extend_attr_message_tag", json.optString("application_id"));

            intent.putExtra("chatType", 1);//1为单聊

            intent.putExtra("extend_attr_from_avatar", GKPreferences.getString("icon", ""));
            intent.putExtra("extend_attr_from_displayname", GKPreferences.getString("real_name", ""));
            startActivity(intent);
        }
    }

    // send a new message
    public void sendAnewMessage(JSONObject mJSON) {
        if (mJSON != null) {
            JSONObject realIMJson = mJSON.optJSONObject("manager_huanxin_info");
            if (realIMJson != null) {


                IMParams imParams = new IMParams();
                imParams.setUsername(GKPreferences.getString("ease_username", ""));
                imParams.setPassword(GKPreferences.getString("ease_password", ""));

                imParams.setTouser(realIMJson.optString("username"));
                imParams.setTouserAvatar(realIMJson.optString("icon"));
                imParams.setTouserDisplayname(realIMJson.optString("display_name"));

                imParams.setMessageTagId(mJSON.optString("application_id"));

                imParams.setUserAvatar(GKPreferences.getString("icon", ""));
                imParams.setDisplayname(GKPreferences.getString("real_name", ""));
                imParams.setShowLoginProgress(true);

                IMHelper.getInstance().sendAutoIMMessage(this,imParams,getString(R.string.auto_message_new_job, mJSON.optString("position_name")));
            }
        }
    }

    /**
     * Turns the progress dialog into a warning with cancel and confirm buttons. Confirm dismisses
     * it and calls reapplyJob, whose doApply creates a new progress dialog.
     */
    private void showRetry(String detail, final String jobId) {
        mDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        mDialog.setContentText(detail);
        mDialog.setCancelRes(R.string.button_cancel);
        mDialog.showCancelButton(true);
        mDialog.setConfirmRes(R.string.dialog_ok);
        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                reapplyJob(jobId);
            }
        });
    }

    /**
     * Turns the progress dialog into a warning that shows the server's detail text, with no cancel
     * button.
     */
    private void showWaring(String detail) {
        mDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        mDialog.showCancelButton(false);
        mDialog.setContentText(detail);
        mDialog.setConfirmClickListener(null);
    }

    /**
     * Turns the progress dialog into the apply error state with no cancel button.
     */
    private void showError() {
        mDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        mDialog.setContentRes(R.string.job_apply_error);
        mDialog.showCancelButton(false);
        mDialog.setConfirmClickListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When is_updated is set, this posts OpenApplyListEvent and leaves the screen with the
        // store exit animation. The flag is not cleared here.
        if (GKPreferences.getBoolean("is_updated", false)) {
            EventBus.getDefault().post(new OpenApplyListEvent());
            finish();
            this.overridePendingTransition(0, R.anim.store_push_out);
        }
    }

    @Override
    protected void onDestroy() {
        // The popup and the dialog are dismissed so no window outlives the activity.
        if (mPopMenu != null && mPopMenu.isShowing()) {
            mPopMenu.dismiss();
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);
        // Cancels only requests carrying the store-info tag used by initDatas.
        GKHttpApi.getInstance().cancelAll("GET_STORE_INFO");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a shown GKPositionCardView that is not in card state. Only when no
        // such card is open does it leave the screen with the exit animation.
        View item = mCardContainer.getShowItem();

        if (item != null && item instanceof GKPositionCardView
                && !((GKPositionCardView)item).isCardState()){

            ((GKPositionCardView)item).close();
            return;
        }

        finish();
        this.overridePendingTransition(0, R.anim.store_push_out);
    }

    /**
     * Copies profile fields from the apply params into preferences. real_name and phone are stored
     * only when non-empty, and each must be a String or the cast throws. The other fields are
     * stored whenever their key is present; for gender, education and address, String.valueOf
     * turns a null value into "null". It always ends by setting need_complete_profile to false.
     */
    protected void saveUserInfo(Map<String, Object> params) {
        String realname = (String) params.get("real_name");
        if (!GKUtils.isStringEmpty(realname)) {
            GKPreferences.putString("real_name", realname);
        }
        if (params.containsKey("gender")) {
            GKPreferences.putString("gender", String.valueOf(params.get("gender")));
        }
        String phone = (String) params.get("phone");
        if (!GKUtils.isStringEmpty(phone)) {
            GKPreferences.putString("phone", phone);
        }
        if (params.containsKey("birthday")) {
            GKPreferences.putString("birthday", (String) params.get("birthday"));
        }
        if (params.containsKey("education")) {
            GKPreferences.putString("education", String.valueOf(params.get("education")));
        }
        if (params.containsKey("address")) {
            GKPreferences.putString("home_adress", String.valueOf(params.get("address")));
        }
        GKPreferences.putBoolean("need_complete_profile", false);
    }

    @Override
    public void onClick(View v) {

        // GKUtils.isViolentClick decides whether this click is dropped as a rapid repeat.
        if (GKUtils.isViolentClick()) {
            return;
        }

        if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mMoreBtn) {
            showMenu();
        }
    }

    public void showMenu() {
        // The menu is built once and reused. Item positions 0 and 1 follow the list order:
        // location first, then detail.
        if (mPopMenu == null) {
            GKPopMenu.GKMenuItem location = new GKPopMenu.GKMenuItem(R.drawable.ic_more_location, "查看地图定位");
            GKPopMenu.GKMenuItem detail = new GKPopMenu.GKMenuItem(R.drawable.ic_more_detail, "查看品牌详情");

            mPopMenu = new GKPopMenu(this, Arrays.asList(location, detail));

            mPopMenu.setOnMenuItemClickListener(new GKPopMenu.OnMenuItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (pos == 0) {
                        doLocation();
                    } else if (1 == pos) {
                        doDetail();
                    }
                }
            });
        }

        if (!mPopMenu.isShowing()) {
            // The dp offsets move the drop-down 128 dp to the left of the more button and 16 dp
            // up.
            mPopMenu.showAsDropDown(mMoreBtn, (int)-GKUtils.dp2px(this, 128),(int) -GKUtils.dp2px(this, 16));
            mPopMenu.update();
        }
    }

    private void doDetail() {
        // Only the first entry of images_list is passed on; brandUrl stays null when the list is
        // absent or empty.
        JSONArray brandImages = mBrandInfo.optJSONArray("images_list");
        String brandUrl = null;
        if (brandImages != null && brandImages.length() > 0) {
            brandUrl = brandImages.optString(0);
        }

        Intent storeIntent = new Intent(this, GKStoreDescPager.class);
        storeIntent.putExtra("brand_images", brandUrl);
        storeIntent.putExtra("brand_logo", mBrandInfo.optString("logo"));
        storeIntent.putExtra("brand_name", mBrandInfo.optString("name"));
        storeIntent.putExtra("brand_about", mBrandInfo.optString("description"));
        startActivity(storeIntent);
        overridePendingTransition(R.anim.translate_right_in, R.anim.zoom_full_out);
    }

    private void doLocation() {
        // The first job item's full JSON is sent to the map screen as its store_info.
        if (mJobList.size() > 0) {
            Intent intent = new Intent(this, GKStoreMapPager.class);
            intent.putExtra("store_info", mJobList.get(0).toString());
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_in, R.anim.zoom_full_out);
        }
    }

    /**
     * Saves the share info for onActivityResult, then opens ShareActivity for a result. Only when
     * the lottery is enabled and the user is not logged in does a prompt come first: "share only"
     * opens ShareActivity, while login opens the login screen without sharing.
     */
    public void onEvent(WxShareEvent event) {
        mShareInfo = event.getShareInfo();

        boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable", false);

        if (!isLotteryEnable) {
            Intent shareIntent = new Intent(GKStoreDetailPager2.this, ShareActivity.class);
            startActivityForResult(shareIntent, ShareActivity.SHARE_REQUES_CODE);
        } else {
            if (GKUtils.isLogin()) {
                Intent shareIntent = new Intent(GKStoreDetailPager2.this, ShareActivity.class);
                startActivityForResult(shareIntent, ShareActivity.SHARE_REQUES_CODE);
            } else {
                // The limit defaults to 10 when not stored and is filled into the prompt through
                // %d.
                int shareLimit = GKPreferences.getInt("share_count_limit", 10);
                SweetAlertDialog dialog = new SweetAlertDialog(GKStoreDetailPager2.this);
                dialog.showTitle(false);
                dialog.setContentText(String.format("亲，登录后我们就能记录你的分享次数了，每日分享%d个职位就可以免费抽奖哦", shareLimit));
                dialog.setConfirmText("登录");
                dialog.setCancelText("只分享");
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent loginIntent = new Intent(GKStoreDetailPager2.this, GKLoginPager2.class);
                        startActivity(loginIntent);
                    }
                });

                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent shareIntent = new Intent(GKStoreDetailPager2.this, ShareActivity.class);
                        startActivityForResult(shareIntent, ShareActivity.SHARE_REQUES_CODE);
                    }
                });
                dialog.show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only on RESULT_OK from ShareActivity. It builds the title, logo, content and
        // SHARE_URL from the saved mShareInfo, using the position's company and id and the share
        // domain. When the share reports code 200, logged-in users post to sharePoster, which
        // shows a result dialog, while others send the GET in shareStatistics. Both use
        // mStoreInfo's id from the first load.
        if (resultCode == RESULT_OK && requestCode == ShareActivity.SHARE_REQUES_CODE) {
            // The share type comes from ShareActivity's result extra and is -1 if missing.
            int type = data.getIntExtra("job_share_type", -1);
            final JSONObject position = mShareInfo.optJSONObject("position");
            final JSONObject brand = mShareInfo.optJSONObject("brand");
            String shareTitle = getString(R.string.job_share_title, brand.optString("name"), position.optString("name"));
            String shareLogo = brand.optString("logo");
            String shareContent = getString(R.string.job_share_content);
            String shareUrl = String.format(GKApi.SHARE_URL, position.opt("company"), position.optString("id"), mShareInfo.optString("domain"));

            ShareUtils.share(GKStoreDetailPager2.this, type, shareTitle,
                    new UMImage(GKStoreDetailPager2.this, shareLogo), shareContent, shareUrl, new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {
                            //分享开始
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA arg0, int code, SocializeEntity arg2) {
                            if (code == 200) {
                                if (GKUtils.isLogin()) {
                                    sharePoster(mShareInfo.optString("domain"), mStoreInfo.optString("id"), position.optString("id"));
                                } else {
                                    shareStatistics(mShareInfo.optString("domain"), mStoreInfo.optString("id"), position.optString("id"));
                                }
                            }

                        }
                    });
        }
    }



    /**
     * NewMsgInfoEvent is posted right away, without waiting for the revoke request to finish.
     */
    public void onEvent(RevokeFeedBackEvent event) {
        if (event != null) {
            doRevoke(event.applicationId, event.reason);
            EventBus.getDefault().post(new NewMsgInfoEvent());
        }
    }

    /**
     * Uses mDialog as its own progress dialog, then posts the application id, the action value 8
     * as given, and the reason. On success it clears unread messages for that application and
     * reloads the store info; in both outcomes the dialog stays open, in the success or error
     * state, until the user confirms.
     */
    private void doRevoke(final String id, int reason) {
        mDialog = new SweetAlertDialog(GKStoreDetailPager2.this);
        mDialog.setCancelable(false);
        mDialog.showTitle(false);
        mDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        mDialog.setContentText("撤销中，请稍后 ...");
        mDialog.showCancelButton(false);
        mDialog.setConfirmClickListener(null);
        mDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("application", id);
        params.put("action", 8);
        params.put("reason", reason);
        GKHttpApi.getInstance().post(this, GKApi.APPLICATION_OPERATE, params, "APPLICATION_OPERATE", true, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                mDialog.showCancelButton(false);
                mDialog.setContentText("撤销成功！");
                mDialog.setConfirmRes(R.string.dialog_ok);
                mDialog.setConfirmClickListener(null);

                GKUtils.clearUnReadMsgWithJob(id);
                initDatas();
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                mDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                mDialog.showCancelButton(false);
                mDialog.setContentText("撤销失败，请稍后尝试！");
                mDialog.setConfirmRes(R.string.dialog_ok);
                mDialog.setConfirmClickListener(null);
            }
        });

    }

    /**
     * Sends the share statistic by GET with the domain, store id and position id filled into
     * SHARE_STATIC. Both outcomes are only logged.
     */
    private void shareStatistics(String domain, String storeId, String positionId) {
        String url = String.format(GKApi.SHARE_STATIC, domain, storeId, positionId);
        GKHttpApi.getInstance().get(GKStoreDetailPager2.this,url, "SHARE_STATIC", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.i("sharePoster", "onSuccess");
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                Log.i("sharePoster", "onFailure" + error);
            }

        });
    }

    /**
     * Posts the share record. A code of 0 counts as success, and with the lottery enabled it
     * stores today's share count and posts WxLotteryEvent.
     */
    private void sharePoster(String domain, String storeId, String positionId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("domain", domain);
        params.put("store_id", storeId);
        params.put("position_id", positionId);
        GKHttpApi.getInstance().post(GKStoreDetailPager2.this, GKApi.SHARE_STATIC_POSTER, params, "SHARE_STATIC_POSTER", true, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null && response.optInt("code", -1) == 0) {
                    int times = response.optInt("share_times");
                    int shareLimit = GKPreferences.getInt("share_count_limit", 10);
                    SweetAlertDialog dialog = new SweetAlertDialog(GKStoreDetailPager2.this);
                    dialog.showTitle(false);
                    dialog.showCancelButton(false);
                    dialog.setConfirmText("好的");
                    dialog.setConfirmClickListener(null);

                    boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable", false);

                    if (isLotteryEnable) {
                        GKDayPreferences.putInt("today_share_times", times);
                        EventBus.getDefault().post(new WxLotteryEvent());
                    }

                    // The message depends on the count. With the lottery off it is plain success.
                    // Below the limit it shows the remaining count; for example, limit 10 and
                    // times 7 gives 3. At or above the limit it shows the activation text while
                    // share_lottery is false for the day, and plain success otherwise.
                    if (!isLotteryEnable) {
                        dialog.setContentText("分享成功");
                    }
                    else if (times < shareLimit) {
                        dialog.setContentText(String.format("太棒了，再分享%d个职位，就可以参加[神灯擦擦擦 红包拿回家]活动抽奖了！", shareLimit - times));
                    } else if (times >= shareLimit && !GKDayPreferences.getBoolean("share_lottery", false)) {
                        dialog.setContentText(String.format("今天已经分享%d个职位，神灯已经被激活！", shareLimit));
                    } else {
                        dialog.setContentText("分享成功");
                    }
                    dialog.show();
                } else {
                    Toast.makeText(GKStoreDetailPager2.this, "分享失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                Toast.makeText(GKStoreDetailPager2.this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Action -1 works as a marker. After a successful post this handler itself posts
     * FavoriteEvent(-1, null), and the != -1 check makes it ignore that event instead of posting
     * again. The "collected" tip shows only once, for action 1 while show_favorite_TIPS is still
     * true. On failure the list reloads unless the token expired.
     */
    public void onEvent(final FavoriteEvent event) {
        if (event != null && event.action != -1) {
            Map<String,Object> params = new HashMap<String, Object>();
            params.put("action", event.action);
            params.put("job", event.jobId);
            GKHttpApi.getInstance().post(THIS, GKApi.POST_FAVORITES, params, "POST_FAVORITES", true, new OnJsonHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    EventBus.getDefault().post(new FavoriteEvent(-1, null));

                    if (event.action == 1 && GKPreferences.getBoolean("show_favorite_TIPS", true)) {
                        Toast.makeText(THIS, "已收藏！您可在个人中心中查看所有收藏过的岗位。", Toast.LENGTH_SHORT).show();
                        GKPreferences.putBoolean("show_favorite_TIPS", false);
                    }
                }

                @Override
                public void onFailure(VolleyError error, boolean isTokenExpired) {
                    Toast.makeText(THIS, "收藏操作失败！", Toast.LENGTH_SHORT).show();
                    if (!isTokenExpired) {
                        initDatas();
                    }
                }
            });
        }
    }

}
