/*
 * Shows a splash screen for three seconds, then opens the main, user-info sync or login screen,
 * depending on login state. While it waits, it fetches the app's online settings into the cache
 * and preferences. When a token is stored, it also reports the client version and fetches
 * application status. A DeepShare in-app data callback, registered in onStart, can switch the
 * stored launch mode to an ad entry and store the ad's target ids. Only the countdown's onFinish
 * navigates, and it reads the application-status result only if that response has already arrived.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.InstrumentedActivity;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.Constants;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.LotteryUtils;
import com.hyphenate.easeui.cache.ACache;
import com.nineoldandroids.animation.ObjectAnimator;
import com.singulariti.deepshare.DeepShare;
import com.singulariti.deepshare.listeners.DSInappDataListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKFlowPager extends InstrumentedActivity implements DSInappDataListener {

    /**
     * Used both as the fade-in duration and as the countdown length, so the welcome text finishes
     * fading in as the next screen opens.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    /**
     * Always true as written, so the view with id layout_360 is always shown.
     */
    private boolean is360Market = true;
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_flow_pager);
        // Resets the launch mode on every launch; onStart runs after onCreate, so a DeepShare
        // callback can only override this value afterwards.
        GKPreferences.putInt("app_launch_mode", Constants.LaunchMode.NORMAL);
        findViewById(R.id.layout_360)
                .setVisibility(is360Market ? View.VISIBLE : View.GONE);
        ObjectAnimator.ofFloat(findViewById(R.id.welcome_message_tv), "alpha", 0, 1)
                .setDuration(SPLASH_TIME_OUT).start();

        initAppOnlineData();

        // The interval equals the total length, and onTick is empty, so the only effect is
        // onFinish after about three seconds.
        mTimer = new SplashCountDownTimer(SPLASH_TIME_OUT, SPLASH_TIME_OUT).start();
    }

    /**
     * 返回城市信息（热门城市）和抽奖配置信息
     */
    private void initAppOnlineData() {
        // Fire-and-forget: the splash does not wait for this response, so a reply after navigation
        // is still written to the cache and preferences.
        GKHttpApi.getInstance().get(this, GKApi.APP_INIT, "APP_INIT", false,
                new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject json = response.optJSONObject("detail");
                            if (json != null) {
                                JSONArray activeCity = json
                                        .optJSONArray("active_city");
                                // Caches the active_city array under the same key; this is null if
                                // the field is absent.
                                ACache.get(GKFlowPager.this).put("active_city",
                                        activeCity);
                                // optBoolean and optInt default to false and 0 when the fields are
                                // missing, which disables the lottery and sets a zero share limit.
                                boolean isLotteryEnable = json
                                        .optBoolean("lottery_enable");
                                int limit = json.optInt("lottery_share_limit");
                                GKPreferences.putBoolean("lottery_enable",
                                        isLotteryEnable);
                                GKPreferences
                                        .putInt("share_count_limit", limit);
                                // Lottery details are loaded only when the server enables the
                                // lottery and a user is logged in.
                                if (isLotteryEnable && GKUtils.isLogin()) {
                                    LotteryUtils.loadLotteryInfo(GKFlowPager.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error,
                                          boolean isTokenExpired) {
                        Log.e("AppOnlineData", error + "");
                    }
                });
    }

    /**
     * Inner, non-static class, so it can start activities and finish the splash through
     * GKFlowPager.this.
     */
    class SplashCountDownTimer extends CountDownTimer {
        /**
         * Set by the application-status response and read in onFinish; it stays null if the
         * request was skipped, failed or has not returned within the splash time.
         */
        private JSONObject mRequestJsonObj;

        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            // The version and status requests start during construction, before start() is called,
            // and only for a stored non-empty token.
            String token = GKPreferences.getString("token", null);
            if (!TextUtils.isEmpty(token)) {
                initAppVersion();
                sendApplyInfoRequest();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // If the status response arrived in time and reports applications_is_updated,
            // is_updated is set to true; otherwise the flag is left unchanged.
            if (mRequestJsonObj != null) {
                if (mRequestJsonObj.optBoolean("applications_is_updated",
                        false)) {
                    GKPreferences.putBoolean("is_updated", true);
                }
            }
            // Routing: logged in and synced leads to GKMainActivity, logged in but needing sync
            // leads to GKUserInfoSyncPager, and not logged in leads to GKLoginPager2.
            if (GKUtils.isLogin()) {
                if (!GKUtils.isUserInfoNeedSync()) {
                    startActivity(new Intent(GKFlowPager.this,
                            com.prirotia.ui.main.GKMainActivity.class));
                } else {
                    startActivity(new Intent(GKFlowPager.this,
                            GKUserInfoSyncPager.class));
                }
            } else {
                startActivity(new Intent(GKFlowPager.this, GKLoginPager2.class));
            }
            // Finishes the splash so Back from the next screen does not return to it.
            finish();
        }

        private void sendApplyInfoRequest() {
            GKHttpApi.getInstance().get(GKFlowPager.this,
                    GKApi.GET_APPLICATION_STATUS, "GET_APPLICATION_STATUS",
                    false, new OnJsonHttpCallback() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            mRequestJsonObj = response;
                            Log.e("sendApplyInfoRequest", response + "");
                            if (response != null) {
                                String brandId = response.optString(
                                        "last_wechat_register_brand_id");
                                // An empty id is turned into null before storing, so ad_show_*
                                // holds either a real id or null, never an empty string.
                                if (GKUtils.isStringEmpty(brandId)) {
                                    brandId = null;
                                }
                                GKPreferences.putString(
                                        "ad_show_brand_id", brandId);
                                String positionId = response
                                        .optString(
                                                "last_wechat_register_position_id");
                                if (GKUtils.isStringEmpty(positionId)) {
                                    positionId = null;
                                }
                                GKPreferences.putString(
                                        "ad_show_position_id", positionId);

                                // Marks a jump to search when at least one of the two ids is
                                // non-empty; nothing resets it to false here.
                                if (!GKUtils.isStringEmpty(brandId)
                                        || !GKUtils.isStringEmpty(positionId)) {
                                    GKPreferences.putBoolean(
                                            "is_jump_search", true);
                                }

                            }
                        }

                        @Override
                        public void onFailure(VolleyError error,
                                              boolean isTokenExpired) {

                        }
                    });
        }

        private void initAppVersion() {
            Map<String, Object> params = new HashMap<>();
            params.put("client_version", GKUtils.getVersion(GKFlowPager.this));
            // Sends os as the string "1", together with the SDK level as a string.
            params.put("os", "1");
            params.put("os_version", "" + Build.VERSION.SDK_INT);
            GKHttpApi.getInstance().post(GKFlowPager.this, GKApi.APP_VERSION,
                    params, "APP_VERSION", false, new OnJsonHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.i("initAppVersion", "init success");
                        }

                        @Override
                        public void onFailure(VolleyError error,
                                              boolean isTokenExpired) {
                            Log.e("initAppVersion", "init error");
                        }
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent() calls see the newest one.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this activity as the in-app data listener each time it becomes visible; onStop
        // stops it in turn.
        DeepShare.init(this,
                "YOUR_DEEPSHARE_APP_ID", this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DeepShare.onStop();
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends opens no next screen.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onFailed(String s) {
    }

    /**
     * Acts only when transfertype equals "joblist", ignoring case; it sets the launch mode to
     * AD_WX and stores the ad id, the brand and position ids, and the search-jump flag. Missing
     * fields come through as empty strings from optString, unlike the null-normalised values
     * stored in sendApplyInfoRequest.
     */
    @Override
    public void onInappDataReturned(JSONObject jsonObject) {
        Log.e("onInappDataReturned", "params:" + jsonObject);
        try {
            if (null != jsonObject) {
                String brandId = jsonObject.optString("brandid");
                String transfertype = jsonObject.optString("transfertype");
                String jumpAdId = jsonObject.optString("adid");
                String positionId = jsonObject.optString("positionid");
                if ("joblist".equalsIgnoreCase(transfertype)) {
                    GKPreferences.putInt("app_launch_mode", Constants.LaunchMode.AD_WX);
                    GKPreferences.putString("ad_jump_ad_id", jumpAdId);
                    GKPreferences.putBoolean("is_jump_search", true);
                    GKPreferences.putString("ad_show_brand_id", brandId);
                    GKPreferences.putString("ad_show_position_id", positionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
