/*
 * Adds lottery calls for a web page on top of NativeJs. Deprecated getters report stored share and
 * resume flags. Action calls open the profile settings screen, share, load lottery info or bind
 * WeChat by handing off to helper classes.
 */
package com.prirotia.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.prirotia.app.GKDayPreferences;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.ui.activity.GKUserSettingPager;
import com.prirotia.utils.LotteryUtils;
import com.prirotia.utils.ShareUtils;
import com.prirotia.wxapi.WXUtils;
import com.umeng.socialize.media.UMImage;

/**
 * 抽奖相关JS
 */
public class LotteryNativeJs extends NativeJs {

    public LotteryNativeJs(Activity activity) {
        super(activity);
    }

    /**
     * Reads today_share_times from GKDayPreferences and returns 0 when it is absent.
     */
    @Deprecated
    @JavascriptInterface
    public int lotteryCount() {
        return GKDayPreferences.getInt("today_share_times", 0);
    }

    @Deprecated
    @JavascriptInterface
    public boolean isLottery() {
        return GKDayPreferences.getBoolean("share_lottery", false);
    }

    /**
     * These two flags come from GKPreferences rather than GKDayPreferences, and both default to
     * false.
     */
    @Deprecated
    @JavascriptInterface
    public boolean isCompleteResume() {
        return GKPreferences.getBoolean("resume_finished", false);
    }

    @Deprecated
    @JavascriptInterface
    public boolean isComplete() {
        return GKPreferences.getBoolean("resume_lottery", false);
    }

    @JavascriptInterface
    public void completeResume() {
        Intent loginIntent = new Intent(mActivity, GKUserSettingPager.class);
        mActivity.startActivity(loginIntent);
    }

    @JavascriptInterface
    public void shareLottery(String text, String imgUrl, String summary, String targetUrl) {
        // Passes share type 101 and the page's four arguments straight to ShareUtils, with no
        // callback.
        ShareUtils.share(mActivity, 101, text, new UMImage(mActivity, imgUrl), summary, targetUrl, null);
    }

    @JavascriptInterface
    public void loadLotteryInfo() {
        LotteryUtils.loadLotteryInfo(mActivity);
    }

    @JavascriptInterface
    public void appBindWechat() {
        WXUtils.bindWx(mActivity);
    }

    /**
     * Returns a boxed Boolean, unlike the other getters.
     */
    @Deprecated
    @JavascriptInterface
    public Boolean isBindWechat() {
        return GKPreferences.getBoolean("bind_wechat", false);
    }
}
