/*
 * Sets up process-wide services when the app process starts. Setup runs in this order: the IM
 * cache, a network-change observer handed to NetworkDetector, push and analytics, Volley HTTP, the
 * image loader, the WeChat helper and, if enabled, location. The instance publishes itself in a
 * static field read through instance(). instance() and getNetworkChangedObserver() return null
 * until onCreate has reached their assignments.
 */
package com.prirotia.app;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.easemob.uikit.HXKitApplication;
import com.prirotia.events.NetworkDetector;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.im.utils.IMCache;
import com.prirotia.utils.LocationUtil;
import com.prirotia.wxapi.WXUtils;
import com.gikoo5lib.network.NetworkChangedObserver;
import com.gikoo5lib.network.NetworkChangedObserverImpl;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class GKApplication extends HXKitApplication {
    private static GKApplication instance = null;

    private NetworkChangedObserver mNetworkChangedObserver;

    public NetworkChangedObserver getNetworkChangedObserver() {
        return mNetworkChangedObserver;
    }

    @Override
    public void onCreate() {
        // Parent setup runs before instance is assigned, so anything the parent's onCreate
        // triggers sees instance() as null.
        super.onCreate();

        instance = this;
        initIM();

        mNetworkChangedObserver = new NetworkChangedObserverImpl();
        mNetworkChangedObserver.registerNetworkChangedReceiver(getApplicationContext());

        // The observer is registered on the application context and handed to the detector before
        // startObserver, so the detector already has it when observing begins.
        NetworkDetector detector = NetworkDetector.getDetector();
        detector.setNetworkChangedObserver(mNetworkChangedObserver);
        detector.startObserver();

        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(true);
        GKHttpApi.initVolley(getApplicationContext());

        initImageLoader(this);
        initImageLoader(getApplicationContext());
        WXUtils.init();
        initLocation();
    }

    public static synchronized GKApplication instance() {
        return instance;
    }

    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below ordinary threads.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 is 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the most recently queued image first, so newly requested images load before
        // older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.imageDownloader(new BaseImageDownloader(context) {
            @Override
            public InputStream getStream(String imageUri, Object extra) throws IOException {
                // An empty URI, or the literal text "null" (as produced by concatenating a null
                // string), yields null without any fetch; any other URI goes to the default
                // downloader.
                if (!TextUtils.isEmpty(imageUri) && !"null".equals(imageUri)) {
                    return super.getStream(imageUri, extra);
                }
                return null;
            }
        }).build());
    }

    private void initIM() {
        IMCache.getInstance().init(this);
    }

    private void initLocation() {
        // With no stored value, location is treated as enabled; only a stored false skips both
        // init and start.
        if (GKPreferences.getBoolean(Constants.Settings.IS_LBS_OPEN, true)) {
            LocationUtil.init(this);
            LocationUtil.startLocation();
        }
    }
}
