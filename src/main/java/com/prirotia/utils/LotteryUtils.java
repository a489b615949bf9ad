/*
 * Fetches the user info from GKApi.PUT_USER_INFO and stores the lottery flags in it locally. It
 * then posts a LotteryInfoEvent on the default EventBus so screens read them again. Long-lived
 * flags go to GKPreferences, while the daily share count and share-lottery flag go to
 * GKDayPreferences. Keys missing from the answer keep their stored values.
 */
package com.prirotia.utils;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.app.GKDayPreferences;
import com.prirotia.events.LotteryInfoEvent;
import com.prirotia.http.OnJsonHttpCallback;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 抽奖信息：从用户信息里取出抽奖状态存到本地，再发 LotteryInfoEvent 让界面刷新
 */
public class LotteryUtils {

    // 长期有效的抽奖状态
    private static final String[] KEYS = {"resume_lottery", "install_lottery", "bind_wechat", "resume_finished"};

    public static void loadLotteryInfo(Activity activity) {
        GKHttpApi.getInstance().get(activity, GKApi.PUT_USER_INFO, "LOTTERY_INFO", true, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    return;
                }
                // The fields may sit under detail or at the top level; if detail exists but is not
                // an object, info is null and nothing is saved or posted.
                JSONObject info = response.has("detail") ? response.optJSONObject("detail") : response;
                if (info == null) {
                    return;
                }
                for (String key : KEYS) {
                    if (info.has(key)) {
                        GKPreferences.putBoolean(key, info.optBoolean(key));
                    }
                }
                // 当天的分享次数和是否已参与分享抽奖
                if (info.has("today_share_times")) {
                    GKDayPreferences.putInt("today_share_times", info.optInt("today_share_times"));
                }
                if (info.has("share_lottery")) {
                    GKDayPreferences.putBoolean("share_lottery", info.optBoolean("share_lottery"));
                }
                // Posted only after a usable response. A failure or an empty answer posts nothing,
                // so listeners keep their old state.
                EventBus.getDefault().post(new LotteryInfoEvent());
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                GKUtils.dazhi("loadLotteryInfo failed: " + error);
            }
        });
    }
}
