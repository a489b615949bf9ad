/*
 * Native module that JavaScript reaches under the name "RNCorrespond". It saves login data into
 * preferences, reads pending push and chat parameters and can clear them, wraps red packet and
 * wallet balance requests, and switches native pages. Each page-switching method looks up the
 * OnPagerChangeListener registered on GKMainActivity.PROXY and does nothing when none is set.
 * Results go back through React callbacks. uploadImage parks its callback in currentCallback, so
 * the code that handles the chosen image can fetch it later through getCurrentCallback. mDialog is
 * shared by the red packet loading callbacks and is built and dismissed on the UI thread.
 */
package com.prirotia.reactnative.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.redpacketsdk.callback.BalanceCallback;
import com.easemob.redpacketsdk.presenter.impl.BalancePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.utils.RPOpenPacketUtil;
import com.easemob.redpacketui.utils.RedPacketUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.prirotia.R;
import com.prirotia.hyphenate.GKIMHelper;
import com.prirotia.listener.OnPagerChangeListener;
import com.prirotia.listener.OnPagerInfoListener;
import com.prirotia.reactnative.GKReactNativeController;
import com.prirotia.reactnative.GKReactNativePackage;
import com.prirotia.ui.im.GKIMChatPager;
import com.prirotia.ui.main.GKMainActivity;
import com.prirotia.ui.map.LocationInfo;
import com.prirotia.ui.route.GKRouteMapPager;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.GKPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * React Native 服务层交互相关
 */
public class RNCorrespond extends ReactContextBaseJavaModule {
    /**
     * The React application context from the constructor. It is not an Activity, so activities
     * started through it need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;
    /**
     * Holds the presenter while a balance request is pending; both outcomes set it back to null.
     */
    private BalancePresenter mBalancePresenter;
    /**
     * The red packet loading dialog, null while none is showing.
     */
    private MaterialDialog mDialog;

    /**
     * Callback from the latest uploadImage call. Each call replaces it, and nothing in this class
     * clears it.
     */
    private Callback currentCallback;
    public Callback getCurrentCallback() {
        return currentCallback;
    }

    public RNCorrespond(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNCorrespond";
    }

    /**
     * 保存本地SharePreferences值
     * @param key
     * @param value
     */
    private void savePresValue(String key, String value) {
        // optString turns a JSON null into the text "null", so that text and a real null are both
        // stored as null. A missing key gives "", which is stored as it is.
        GKPreferences.putString(key, (value == null || "null".equals(value)) ? null : value);
    }

    /**
     * 登录
     */
    @ReactMethod
    public void login(String data) {
        // Null or empty data is ignored, so nothing is saved and IM is not initialised.
        if (!TextUtils.isEmpty(data)) {
            Log.e("rn_login", "login--->");
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Malformed JSON leaves jsonObj null, which skips both the saving and the IM
            // initialisation below.
            if (jsonObj != null) {
                savePresValue("token", jsonObj.optString("token"));
                savePresValue("real_name", jsonObj.optString("real_name"));
                // The server field "id" is stored under the key "candidate_id".
                savePresValue("candidate_id", jsonObj.optString("id"));
                savePresValue("icon", jsonObj.optString("icon"));
                savePresValue("phone", jsonObj.optString("phone"));

                // The "huanxin" object is optional. When it is absent, the previously stored
                // ease_username and ease_password stay untouched.
                JSONObject imJson = jsonObj.optJSONObject("huanxin");
                if (imJson != null) {
                    savePresValue("ease_username", imJson.optString("username"));
                    savePresValue("ease_password", imJson.optString("password"));
                }

                JSONObject little_gikooer = jsonObj.optJSONObject("little_gikooer");

                if (little_gikooer != null) {
                    savePresValue("little_gikooer_im_username", little_gikooer.optString("name"));
                    savePresValue("little_gikooer_im_id", little_gikooer.optString("id"));
                    savePresValue("little_gikooer_im_icon", little_gikooer.optString("avatar"));
                }

                // Push and IM initialisation run only after every value of a parseable login has
                // been written.
                GKIMHelper.getInstance().initJPush(getReactApplicationContext());
                GKIMHelper.getInstance().initEaseIM(getReactApplicationContext());
            }
        }
    }

    /**
     * 获取红包sdk接口调用的token
     */
    @ReactMethod
    public void getRedPacketToken(Callback callback) {
        try {
            String token = RPPreferenceManager.getInstance().getRPToken();
            // A null or empty token reaches JavaScript as "". If invoke throws, the catch swallows
            // it and no answer is sent.
            callback.invoke(TextUtils.isEmpty(token) ? "" : token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取待处理的推送及私信参数
     */
    @ReactMethod
    public void hasPendingParams(Callback callback) {
        try {
            // Both keys default to "" when nothing is pending. Unlike the two methods below, this
            // one never clears them.
            String extras = GKPreferences.getString("jpush_params_pending", "");
            String chatParams = GKPreferences.getString("im_params_pending", "");
            callback.invoke(extras, chatParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取待处理的推送参数
     */
    @ReactMethod
    public void getPendingJPushParams(boolean removeCache, Callback callback) {
        try {
            String extras = GKPreferences.getString("jpush_params_pending", "");
            callback.invoke(extras);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs in finally, so the key is reset to "" even when invoke throws. Example: with
            // removeCache true, JavaScript gets the stored value once, and the next call gets "".
            if (removeCache) {
                GKPreferences.putString("jpush_params_pending", "");
            }
        }
    }

    /**
     * 获取待处理的私信参数
     */
    @ReactMethod
    public void getPendingIMParams(boolean removeCache, Callback callback) {
        try {
            String chatParams = GKPreferences.getString("im_params_pending", "");
            callback.invoke(chatParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (removeCache) {
                GKPreferences.putString("im_params_pending", "");
            }
        }
    }

    /**
     * 打开红包
     */
    @ReactMethod
    public void openRedPacket(String packetId, String userId, final Callback callback) {
        try {
            // The current activity is cast to FragmentActivity. If the cast or the call throws,
            // the catch swallows it and the callback is never invoked.
            RedPacketUtil.openRedPacket((FragmentActivity) getCurrentActivity(),
                    packetId, userId, new RPOpenPacketUtil.RPOpenPacketCallBack() {
                        @Override
                        public void onSuccess(String senderUserId, String senderNickname, String senderAvatar) {
                            // Only the dismissal is posted to the UI thread. "success" is sent at
                            // once, so JavaScript may hear of it before the dialog closes.
                            if (mDialog != null) {
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // hideLoading and onSuccess may each post this before
                                        // either runs; the second then finds the dialog gone.
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }
                                        mDialog = null;
                                    }
                                });
                            }
                            if (callback != null) {
                                callback.invoke("success");
                            }
                        }

                        @Override
                        public void showLoading() {
                            // The dialog is built inside the posted Runnable because views must be
                            // created on the UI thread. A second showLoading overwrites mDialog
                            // with a new dialog.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Indeterminate progress, and touching outside does not
                                    // dismiss it, so it stays until hideLoading or onSuccess
                                    // clears it.
                                    mDialog = new MaterialDialog.Builder(getCurrentActivity())
                                            .title("请求红包中...")
                                            .progress(true, 0)
                                            .progressIndeterminateStyle(true)
                                            .canceledOnTouchOutside(false)
                                            .build();
                                    mDialog.show();
                                }
                            });
                        }

                        @Override
                        public void hideLoading() {
                            // This check runs on the caller's thread. The posted Runnable checks
                            // again because mDialog may have been cleared by then.
                            if (mDialog != null) {
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }
                                        mDialog = null;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String code, String message) {
                            // The SDK's code and message are dropped, so JavaScript only receives
                            // "error". The dialog is not dismissed here.
                            if (callback != null) {
                                callback.invoke("error");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 钱包中的零钱
     */
    @ReactMethod
    public void getChangeMoney(final Callback callback) {
        // A new presenter is created on each call and replaces any earlier one in the field. The
        // result goes only to the callback captured here.
        mBalancePresenter = new BalancePresenter(getCurrentActivity(), new BalanceCallback() {
            @Override
            public void showBalance(String balance) {
                if (callback != null) {
                    // A null or empty balance is sent as "".
                    callback.invoke(TextUtils.isEmpty(balance) ? "" : balance);
                }
                mBalancePresenter = null;
            }

            @Override
            public void showCertificationState(int type, int state, String real_name) {
            }

            @Override
            public void onError(String msg, String ex) {
                if (callback != null) {
                    // A failure is reported as "", the same value an empty balance gives, so
                    // JavaScript cannot tell the two apart.
                    callback.invoke("");
                }
                mBalancePresenter = null;
            }
        });
        // The field is assigned before the request starts, so a result delivered during getBalance
        // still clears it afterwards.
        mBalancePresenter.getBalance();
    }

    /**
     * 打开地图界面
     */
    @ReactMethod
    public void openTencentMapPager(String cityCode, String userAvatar) {
        // If no listener is registered the call is silently dropped; the cast assumes any
        // registered listener implements OnPagerChangeListener.
        OnPagerChangeListener listener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
        if (listener != null) {
            listener.showMapPager(cityCode, userAvatar);
        }
    }

    /**
     * 打开地图路径
     */
    @ReactMethod
    public void openRoutePager(String address) {
        // Opens the route page with the address passed as the extra "interview_address".
        Intent it = new Intent(mContext, GKRouteMapPager.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("interview_address", address);
        mContext.startActivity(it);
    }

    /**
     * 职位详情返回，打开私信聊天界面
     */
    @ReactMethod
    public void jobDetailBack() {
        // Rebuilds a single chat from values cached in preferences under the "cace_to_user_" keys,
        // and attaches the current user's icon and real_name as the sender details.
        Intent intent = new Intent(mContext, GKIMChatPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", GKPreferences.getString("cace_to_user_id"));
        intent.putExtra("extend_attr_to_displayname", GKPreferences.getString("cace_to_user_name"));
        intent.putExtra("extend_attr_to_avatar", GKPreferences.getString("cace_to_user_icon"));
        intent.putExtra("extend_attr_message_tag", GKPreferences.getString("cace_to_user_app_id"));

        // 单聊
        intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);

        intent.putExtra("extend_attr_from_avatar", GKPreferences.getString("icon", ""));
        intent.putExtra("extend_attr_from_displayname", GKPreferences.getString("real_name", ""));

        intent.putExtra("cace_to_user_cace", true);

        try {
            // Starts from the current activity, not mContext, so the slide transition applies to
            // it. Any exception, including a missing activity, is swallowed and nothing opens.
            getCurrentActivity().startActivity(intent);
            getCurrentActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 详情返回
     */
    @ReactMethod
    public void detailBack() {
        OnPagerChangeListener listener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
        if (listener != null) {
            // Going back from a detail page shows the map page with null for both city code and
            // avatar.
            listener.showMapPager(null, null);
        }
    }

    /**
     * 打开主界面
     */
    @ReactMethod
    public void showMainPager() {
        OnPagerChangeListener listener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
        if (listener != null) {
            listener.showMainPager();
        }
    }

    /**
     * Activity返回
     */
    @ReactMethod
    public void onBackPress(final Callback callback) {
        OnPagerChangeListener listener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
        // If either the listener or the callback is missing, nothing happens and JavaScript gets
        // no answer.
        if (listener != null && callback != null) {
            // The page reporter is registered before onBackPress is triggered. A React callback
            // may be invoked only once, so a second onPager call throws, and the catch absorbs it.
            listener.loadCurrentPager(new OnPagerInfoListener() {
                @Override
                public void onPager(String pager) {
                    try {
                        callback.invoke(pager);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            listener.onBackPress();
        }
    }

    /**
     * 上传图片
     */
    @ReactMethod
    public void uploadImage(final Callback callback) {
        // The callback is stored before the chooser opens, because the image arrives later through
        // a different path that reads getCurrentCallback.
        currentCallback = callback;
        OnPagerChangeListener listener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
        if (listener != null) {
            listener.chooseImageDialog();
        }
    }

    /**
     * 退出登录
     */
    @ReactMethod
    public void logout() {
        // IM logout runs first. After it, a common event with code 3 and an empty payload goes out
        // through the RNEvent module this package kept.
        GKIMHelper.getInstance().logout(getReactApplicationContext());
        try {
            GKReactNativePackage mPackage = GKReactNativeController.getController().getGKReactNativePackage();
            // getRNEvent is null until createNativeModules has run on this package instance. The
            // catch covers that case and any failure while sending.
            mPackage.getRNEvent().sendCommonEvent(3, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取应用基本信息
     * versionCode, versionName, channel, model, systemVersion
     */
    @ReactMethod
    public void getAppInfo(Callback callback) {
        PackageInfo pakInfo = null;
        try {
            String packageName = getReactApplicationContext().getPackageName();
            pakInfo = getReactApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If package info cannot be read, the version code becomes 0 and the version name "".
        int appVersion = pakInfo == null ? 0 : pakInfo.versionCode;
        String appName = pakInfo == null ? "" : pakInfo.versionName;
        String channel = getChannelName(getReactApplicationContext(), "GIKOO_CHANNEL");
        String model = Build.MODEL;
        // The SDK level as a string; for example, API level 23 is sent as "23".
        String systemVersion = Build.VERSION.SDK_INT + "";
        // Argument order is versionCode, versionName, channel, model, systemVersion. The channel
        // may be null when the meta-data is missing.
        callback.invoke(appVersion, appName, channel, model, systemVersion);
    }

    /**
     * 获取当前定位地址
     */
    @ReactMethod
    public void getCurrentLocation(Callback callback) {
        if (callback != null) {
            LocationInfo info = LocationInfo.getLocationInfo();
            // With no location, all five values come back as "", so JavaScript always gets five
            // arguments. The address string comes from preferences, not from info.
            if (info != null) {
                try {
                    String currentAddress = GKPreferences.getString("location_current_address", "");
                    callback.invoke(info.id, info.name, info.lat, info.lng, currentAddress);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    callback.invoke("", "", "", "", "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取manifest中渠道id。
     * @param ctx
     * @param channelKey 渠道键值
     */
    public static String getChannelName(Context ctx, String channelKey) {
        String channelName = null;
        if (ctx == null || TextUtils.isEmpty(channelKey)) {
            // A null context or an empty key returns null without touching the package manager.
            return channelName;
        }

        // 此处使用一个已在AndroidManifest.xml中配置过的 meta-data，来获取渠道名称
        String key = channelKey;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString returns null when the value is missing or is not a
                        // string, for example when the meta-data was written as a number.
                        channelName = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }
}
