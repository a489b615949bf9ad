/*
 * React Native view manager that wraps a plain WebView with JavaScript enabled and a NativeJs
 * object exposed to the page under NativeJs.TARGET.
 */
package com.prirotia.reactnative.webview;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * RN 里的网页：页面 JS 经 "android"（NativeJs）把跳转和分享交给 RN
 */
public class AdvancedWebViewManager extends SimpleViewManager<WebView> {

    @Override
    public String getName() {
        // The component name JavaScript uses for this view.
        return "AdvancedWebView";
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = new WebView(reactContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NativeJs(), NativeJs.TARGET);
        // A WebViewClient keeps link navigation inside this view instead of handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @ReactProp(name = "url")
    public void setUrl(WebView view, String url) {
        // Each new url prop value loads a page.
        view.loadUrl(url);
    }
}
