/*
 * Exposes poster actions to a web page: sharing a poster and jumping from a poster into the in-app
 * job search. Sharing takes two steps: onNativePosterShare stores the share fields and opens
 * ShareActivity for a result, and doShare later uses those stored fields, so it must follow a
 * successful onNativePosterShare. Both script entry points take a JSON array and read only its
 * first object.
 */
package com.prirotia.web;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.prirotia.app.AppManager;
import com.prirotia.app.Constants;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.JumpSearchEvent;
import com.prirotia.ui.activity.ShareActivity;
import com.prirotia.utils.ShareUtils;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告相关的Js交互
 */
public class AdNativeJs extends NativeJs {

    /**
     * These are filled by onNativePosterShare and read by doShare; they stay null until the first
     * successful call.
     */
    private String mShareTitle;
    private String mShareContent;
    private String mShareImg;
    private String mShareUrl;

    public AdNativeJs(Activity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void onNativePosterShare(String info) {
        try {
            Log.e("onNativePosterShare", info + "");
            // If the array is empty or its first element is not an object, shareInfo is null; the
            // resulting exception is caught and printed, so no share screen opens.
            JSONObject shareInfo = new JSONArray(info).optJSONObject(0);
            mShareTitle = shareInfo.optString("sharetile");
            mShareContent = shareInfo.optString("sharecontent");
            mShareImg = shareInfo.optString("imgurl");
            mShareUrl = shareInfo.optString("shareurl");
            mActivity.startActivityForResult(new Intent(mActivity, ShareActivity.class), ShareActivity.SHARE_REQUES_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It is not annotated with JavascriptInterface, so the page's script cannot reach it.
     */
    public void doShare(int shareType) {
        try {
            ShareUtils.share(mActivity, shareType, mShareTitle
                    , new UMImage(mActivity, mShareImg)
                    , mShareContent, mShareUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onInappPosterJump(String info) {
        try {
            Log.e("onInappPosterJump", info + "");
            JSONObject jumpInfo = new JSONArray(info).optJSONObject(0);
            String brandId = jumpInfo.optString("brandid");
            String jumpType = jumpInfo.optString("transfertype");
            String positionId = jumpInfo.optString("positionid");
            String adId = jumpInfo.optString("adid");

            // Only the joblist type acts, compared case-insensitively; any other value is ignored.
            if ("joblist".equalsIgnoreCase(jumpType)) {
                GKPreferences.putBoolean("is_jump_search", true);
                GKPreferences.putString("ad_show_brand_id", brandId);
                GKPreferences.putString("ad_show_position_id", positionId);
                GKPreferences.putInt("app_launch_mode", Constants.LaunchMode.AD_APP);
                GKPreferences.putString("ad_jump_ad_id", adId);
                // The jump targets are written to preferences before the other activities are
                // finished and JumpSearchEvent is posted, so they are already stored when the
                // event goes out.
                AppManager.getAppManager().finishAllActivityExceptMain();
                EventBus.getDefault().post(new JumpSearchEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
