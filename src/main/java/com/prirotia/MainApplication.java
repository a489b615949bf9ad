/*
 * Application entry point that sets up shared services when the process starts. onCreate stores
 * the instance for getInstance and creates the React Native host. It then initialises HTTP, image
 * loading, preferences, IM, the red packet SDK, sharing and push, in that order. MultiDex is
 * installed in attachBaseContext, which runs before onCreate. getResources forces a font scale of
 * 1.0 on every call, and the static logout helpers go through the IM helper.
 */
package com.prirotia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.easemob.redpacketsdk.RedPacket;
import com.facebook.react.ReactApplication;
import com.prirotia.hyphenate.GKIMHelper;
import com.prirotia.im.utils.IMCache;
import com.prirotia.ui.main.GKReactNativeHost;
import com.prirotia.utils.GKImageLoader;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKShareUtils;

public class MainApplication extends Application implements ReactApplication {

    private static MainApplication mInstance;

    private GKReactNativeHost mNativeHost;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initialiser runs, so code reached from them can call getInstance.
        mInstance = this;
        mNativeHost = new GKReactNativeHost(this);

        // 初始化 HTTP 相关
        GKHttpApi.initVolley(this);

        // 初始化图片加载
        GKImageLoader.init(this);

        // 初始化 SharedPreferences
        GKPreferences.init(this);

        // 初始化 IM 相关
        initIM();

        // 初始化-红包功能所需的全局变量
        RedPacket.getInstance().initContext(mInstance);

        // 关闭红包调试模式
        RedPacket.getInstance().setDebugMode(false);

        // 初始化 分享
        GKShareUtils.initShare();

        // Push debug output is turned on here, while red packet debug mode above is turned off.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 初始化 MultiDex
        MultiDex.install(this);
    }

    /**
     * 设置APP 字体大小不受系统影响
     * 将字体缩放设置为一个固定的值
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A fresh Configuration with only fontScale set is applied on every call, so the system
        // font size setting never changes text scaling.
        Configuration config = new Configuration();
        config.fontScale = 1.0f;
        res.updateConfiguration(config ,res.getDisplayMetrics());
        return res;
    }

    @Override
    public GKReactNativeHost getReactNativeHost() {
        return mNativeHost;
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    //--------------------------- 下面是IM方法 ---------------------------------------
    private void initIM() {
        IMCache.getInstance().init(this);
        GKIMHelper.getInstance().init(this);
    }


    /**
     * 登出当前 IM 账号
     */
    public static void showAlertAfterTokenExpired(Context context) {
        // Delegates with showLogin true, which has no effect on the outcome.
        showAlertAfterTokenExpired(context, true);
    }

    // 登出当前 IM 账号，showLogin 当前未使用
    public static void showAlertAfterTokenExpired(Context context, boolean showLogin) {
        // A null context skips logout. Otherwise the context itself is not used, and logout
        // receives the application instance.
        if (context != null) {
            GKIMHelper.getInstance().logout(getInstance());
        }
    }
}
