/*
 * Exposes two methods to JavaScript running inside a WebView through @JavascriptInterface. Each
 * forwards its raw string to the React Native side with sendWebViewEvent, tagged 1 for a page jump
 * and 2 for a share, and it prints and swallows any exception raised anywhere along that
 * controller chain.
 */
package com.prirotia.reactnative.webview;

import android.webkit.JavascriptInterface;

import com.prirotia.reactnative.GKReactNativeController;

public class NativeJs {

    public static final String TARGET = "android";

    /**
     * JS调用原生页面跳转
     */
    @JavascriptInterface
    public void onInappPosterJump(final String jumpInfo) {
        try {
            // The kind code 1 marks a jump request, and jumpInfo is passed on without being
            // parsed.
            GKReactNativeController.getController().getGKReactNativePackage().getRNEvent()
                    .sendWebViewEvent(1, jumpInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JS调用原生页面分享
     */
    @JavascriptInterface
    public void onNativePosterShare(final String shareInfo) {
        try {
            // The kind code 2 marks a share request, and shareInfo is forwarded unchanged.
            GKReactNativeController.getController().getGKReactNativePackage().getRNEvent()
                    .sendWebViewEvent(2, shareInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
