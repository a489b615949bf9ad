/*
 * Analytics helper that sends user-action records to endpoints built on GKApi.HOST. init fetches a
 * device UUID once and caches it under "USER_UUID". reportEvent wraps that UUID, a timestamp in
 * seconds and an attrs object (the caller's extras plus the app version, app name, page name and,
 * when logged in, the candidate id) into a JSON body and posts it without waiting for a reply.
 * sharePoster posts a poster-share record for a domain, store and position.
 */
package com.prirotia.ui.im;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.prirotia.MainApplication;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticUtils {

    private static final String API_SERVER = GKApi.HOST + "api/user_action/";
    private static final String ACTION_UUID = API_SERVER + "tag/";
    private static final String ACTION_VIEWER = API_SERVER + "android/pv/";
    private static final String ACTION_CLICK = API_SERVER + "android/action/";

    private static String APP_NAME = "示例应用";
    /**
     * Computed when the class loads, so MainApplication.getInstance() must already return the
     * application by the first time this class is touched.
     */
    private static final String APP_VERSION = GKUtils.getVersion(MainApplication.getInstance());

    // app启动时，如果本地没有uuid，需要请求并缓存到本地
    public static void init() {
        String userUUID = GKPreferences.getString("USER_UUID", null);
        // A request goes out only when the value is null or empty, so an existing UUID is never
        // replaced here.
        if (TextUtils.isEmpty(userUUID)) {
            GKHttpApi.getInstance().get(null, ACTION_UUID, "ACTION_UUID", new OnJsonHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        String uuid = response.optString("uuid");
                        // optString yields "" when "uuid" is missing, and because "" counts as
                        // empty, the next init call asks again.
                        GKPreferences.putString("USER_UUID", uuid);
                    }
                }

                @Override
                public void onFailure(VolleyError error, boolean isTokenExpired) {
                    Log.e("onFailure", "StatisticUtils init Error !");
                }
            });
        }
    }

    // 上报事件，page为页面名称；extra为附加参数
    public static void reportEvent(String page, Map<String, Object> extra) {
        JSONObject params = new JSONObject();
        try {
            // Events reported before init has stored a UUID go out with an empty uuid.
            params.put("uuid", GKPreferences.getString("USER_UUID", ""));
            // Milliseconds are divided down to whole seconds, for example 12345678 ms becomes
            // 12345.
            params.put("event_happend_time", System.currentTimeMillis() / 1000);
            // Keys from extra are copied first, so an extra entry named page_name or
            // gikoo_app_version is overwritten by the fixed values set just below.
            JSONObject attrs = new JSONObject(extra);
            attrs.put("gikoo_app_version", APP_VERSION);
            attrs.put("gikoo_app_name", APP_NAME);
            attrs.put("page_name", page);
            if (GKUtils.isLogin()) {
                attrs.put("user_candidate_id", GKPreferences.getString("candidate_id", ""));
            }
            params.put("attrs", attrs);
        } catch (Exception e) {
            // If anything fails while building params, the partly filled object is still posted
            // below.
            e.printStackTrace();
        }
        GKUtils.dazhi("IM上报分享!!!!!!!!!");
        // The fourth argument is the request tag, here the page-view URL, and with a null callback
        // the server's reply is ignored.
        GKHttpApi.getInstance().post(null, ACTION_CLICK, params, ACTION_VIEWER, false, null);
    }

    public static void sharePoster(final Activity context, String domain,
                                   String storeId, String positionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("domain", domain);
        params.put("store_id", storeId);
        params.put("position_id", positionId);
        // This request, unlike the one in reportEvent, sends its body as a Map and is bound to the
        // calling activity, under the tag "SHARE_STATIC_POSTER".
        GKHttpApi.getInstance().post(context, GKApi.SHARE_STATIC_POSTER, params,
                "SHARE_STATIC_POSTER", true, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    int code = response.optInt("code", -1);
                    if (code == 0) {
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
            }
        });
    }

}
