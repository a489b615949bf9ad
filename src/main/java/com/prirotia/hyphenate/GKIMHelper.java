package com.prirotia.hyphenate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.GKIMUserInfoBridge;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信 IM、推送和版本检查的入口，单例
 */
public class GKIMHelper {

    private static GKIMHelper sInstance;

    private String mCurrentUserName;
    private boolean mListenerRegistered;

    public static synchronized GKIMHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GKIMHelper();
        }
        return sInstance;
    }

    /**
     * Application 启动时调用：初始化 EaseUI（新消息通知）
     */
    public void init(Context context) {
        EaseUI.getInstance().init(context);
    }

    /**
     * 用登录时保存的环信账号登录 IM；没有账号或已是该账号时不做事
     */
    public void initEaseIM(Context context) {
        final String username = GKPreferences.getString("ease_username", null);
        String password = GKPreferences.getString("ease_password", null);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                || (isLoggedIn() && username.equals(EMClient.getInstance().getCurrentUser()))) {
            return;
        }
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                GKPreferences.putString("logged_ease_username", username);
                setCurrentUserName(username);
                registerGroupAndContactListener();
                EMClient.getInstance().updateCurrentUserNick(GKPreferences.getString("real_name", ""));
            }

            @Override
            public void onError(int code, String error) {
                GKUtils.dazhi("环信登录失败：" + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 已登录时以用户 id 注册推送别名
     */
    public void initJPush(Context context) {
        if (GKUtils.isLogin()) {
            GKUtils.initPush(context);
        }
    }

    /**
     * 把当前版本报给服务端，需要更新时提示去下载
     */
    public void checkVersionUpdate(final Activity activity) {
        Map<String, Object> params = new HashMap<>();
        params.put("client_version", GKUtils.getVersion(activity));
        params.put("os", "1");
        params.put("os_version", "" + Build.VERSION.SDK_INT);
        GKHttpApi.getInstance().post(activity, GKApi.APP_VERSION, params, "APP_VERSION", false, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject detail = response.optJSONObject("detail");
                if (detail == null || !detail.optBoolean("need_update") || activity.isFinishing()) {
                    return;
                }
                final String url = detail.optString("url");
                new MaterialDialog.Builder(activity).title("发现新版本")
                        .content(detail.optString("description", "有新版本可以更新"))
                        .positiveText("更新").negativeText("以后再说")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (!TextUtils.isEmpty(url)) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }
                        }).show();
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                GKUtils.dazhi("版本检查失败：" + error);
            }
        });
    }

    /**
     * 退出 IM 账号
     */
    public void logout(Context context) {
        EMClient.getInstance().logout(true);
        GKPreferences.putString("logged_ease_username", null);
        mCurrentUserName = null;
        EaseUI.getInstance().getNotifier().reset();
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        mCurrentUserName = username;
    }

    public String getCurrentUsernName() {
        return mCurrentUserName != null ? mCurrentUserName : EMClient.getInstance().getCurrentUser();
    }

    /**
     * 登录后注册一次消息监听，新消息转给宿主的 GKIMUserInfoBridge
     */
    public synchronized void registerGroupAndContactListener() {
        if (mListenerRegistered) {
            return;
        }
        mListenerRegistered = true;
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                GKIMUserInfoBridge.getInstance().receiveNewMessage();
            }
        });
    }
}
