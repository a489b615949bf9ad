/*
 * React Native native module, registered under the name "RNShareManager", that lets JavaScript
 * open the native share flow for WeChat friends, WeChat Moments, Sina Weibo or QQ. Each method
 * posts a Runnable to the current activity's UI thread, which casts that activity to
 * GKMainActivity and hands the title, description, picture and URL strings, plus a SHARE_MEDIA
 * constant, to GKShareUtils.share. Only shareToWechatCircleWithCalllback reports an outcome back
 * to JavaScript, through its Callback.
 */
package com.prirotia.reactnative.share;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.prirotia.ui.main.GKMainActivity;
import com.hyphenate.easeui.utils.GKShareUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class RNShareManager extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    public RNShareManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this exact string, so renaming it breaks every
        // NativeModules lookup on the JS side.
        return "RNShareManager";
    }

    @ReactMethod
    public void shareToWechat(final String shareTitle, final String shareDesc,
                              final String sharePic, final String shareUrl) {
        // 分享到微信
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getCurrentActivity() is read again when the Runnable runs, and the cast only
                // succeeds if the activity in front at that moment is a GKMainActivity.
                GKShareUtils.share((GKMainActivity) getCurrentActivity(),
                        SHARE_MEDIA.WEIXIN, shareTitle, shareDesc, sharePic, shareUrl);
            }
        });
    }

    @ReactMethod
    public void shareToWechatCircle(final String shareTitle, final String shareDesc,
                                    final String sharePic, final String shareUrl) {
        // 分享到朋友圈
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GKShareUtils.share((GKMainActivity) getCurrentActivity(),
                        SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareDesc, sharePic, shareUrl);
            }
        });
    }

    @ReactMethod
    public void shareToWechatCircleWithCalllback(final String shareTitle, final String shareDesc, final String sharePic,
                                                 final String shareUrl, final Callback callback){
        // React methods run on the native-modules thread rather than the main thread, so the share
        // call is posted to the UI thread, where the share UI has to be started.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GKShareUtils.share((GKMainActivity) getCurrentActivity(),
                        SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareDesc, sharePic, shareUrl, new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Success is reported as the string "true", and error and cancel both send
                        // an empty string, so JavaScript can tell success from failure by
                        // truthiness but cannot tell an error from a cancel.
                        callback.invoke("true");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        callback.invoke("");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        callback.invoke("");
                    }
                });
            }
        });
    }

    @ReactMethod
    public void shareToSina(final String shareTitle, final String shareDesc,
                            final String sharePic, final String shareUrl) {
        // 分享到新浪微博
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the WeChat methods, with only the platform constant changed to
                // SINA.
                GKShareUtils.share((GKMainActivity) getCurrentActivity(),
                        SHARE_MEDIA.SINA, shareTitle, shareDesc, sharePic, shareUrl);
            }
        });
    }

    @ReactMethod
    public void shareToQQ(final String shareTitle, final String shareDesc,
                          final String sharePic, final String shareUrl) {
        // 分享到QQ
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern again, with the QQ platform constant.
                GKShareUtils.share((GKMainActivity) getCurrentActivity(),
                        SHARE_MEDIA.QQ, shareTitle, shareDesc, sharePic, shareUrl);
            }
        });
    }
}
