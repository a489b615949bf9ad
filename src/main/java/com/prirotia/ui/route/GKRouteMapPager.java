/*
 * Shows a route-planning web page in a WebView, from the current location if one is known to the
 * address passed in "interview_address". The web client catches three kinds of URL: a fixed back
 * URL that closes the screen, map-app URLs handed to the installed app, and all others loaded in
 * place. If the page alerts that the place cannot be found, the address input screen opens for a
 * result, and the returned address reloads the route. Geolocation is granted only to the route
 * host, and the WebView follows the activity lifecycle.
 */
package com.prirotia.ui.route;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirotia.R;
import com.prirotia.ui.map.LocationInfo;
import com.gikoo5lib.widget.webview.AdvancedWebView;
import com.hyphenate.easeui.utils.GKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 描述：调起腾讯地图导航
 */
public class GKRouteMapPager extends AppCompatActivity implements DownloadListener, View.OnClickListener {
    private AdvancedWebView mWebView;
    private String mAddress; //地址
    private View mBackBtn;

    /**
     * The page is sent here as backurl; loading it is caught below and closes the activity.
     */
    private static final String BACK_PRIROTIA = "http://prirotia.back";
    private static final String ROUTE_PLAN_HOST = "apis.map.qq.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_route_map_pager);
        mWebView = (AdvancedWebView) findViewById(R.id.web_view);
        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        initWebView();
        initDatas();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setGeolocationEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("shouldOverrideUrl", url);
                // The method always returns true, so every navigation is handled here and none
                // goes through the WebView's default handling.
                if (url.startsWith(BACK_PRIROTIA)) {
                    GKRouteMapPager.this.finish();
                }else if (url.startsWith("qqmap")) {
                    // Map-app links open only when that package is installed; otherwise the tap
                    // does nothing.
                    if(GKUtils.isAppInstalled(GKRouteMapPager.this, "com.tencent.map")){
                        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                boolean handle = false;
                // Only the not-found alert is caught; confirming the result right away keeps the
                // page's script from blocking while the input screen is open.
                if (message.contains("找不到您输入的位置")) {
                    //跳转到位置输入界面
                    Intent it = new Intent(GKRouteMapPager.this, GKRouteAddressInputPager.class);
                    it.putExtra("interview_address", mAddress);
                    startActivityForResult(it, GKRouteAddressInputPager.CODE_REQUEST_ADDRESS);
                    result.confirm();
                    handle = true;
                } else {
                    handle = super.onJsAlert(view, url, message, result);
                }
                return handle;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Permission is granted only when the origin's host matches ROUTE_PLAN_HOST,
                // ignoring case; the last false means the choice is not retained, so the prompt
                // comes again.
                boolean allow = origin != null
                        && ROUTE_PLAN_HOST.equalsIgnoreCase(Uri.parse(origin).getHost());
                callback.invoke(origin, allow, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        mWebView.setDownloadListener(this);
    }

    private void initDatas() {
        mAddress = getIntent().getStringExtra("interview_address");
        routeToAddress();
    }

    /**
     * Rebuilds the whole URL from mAddress each time, so it can be called again after the address
     * changes. An address "A B" is encoded as "A+B". The start point is added only when
     * LocationInfo has a fix.
     */
    private void routeToAddress() {
        LocationInfo info = LocationInfo.getLocationInfo();
        String targetUrl = "http://" + ROUTE_PLAN_HOST + "/tools/routeplan/eword=";
        try {
            targetUrl += URLEncoder.encode(mAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (info != null) {
            targetUrl += "&sword=我的位置&spointx=" + info.lng + "&spointy=" + info.lat;
        }
        targetUrl += "?referer=com.prirotia&key=YOUR_TENCENT_MAP_KEY&backurl=" + BACK_PRIROTIA;
        mWebView.loadUrl(targetUrl, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed; a cancel from the input screen leaves the current route in
        // place.
        if (resultCode == RESULT_OK && GKRouteAddressInputPager.CODE_REQUEST_ADDRESS == requestCode) {
            mAddress = data.getStringExtra("interview_address");
            routeToAddress();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        // The WebView is paused before the activity pauses and resumed after it resumes, so it is
        // never running while the activity is in the background.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Loading stops first so that no callback reaches a destroyed WebView.
        mWebView.stopLoading();
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Any download the page starts is passed to the helper under a fixed file name, whatever
        // its URL.
        AdvancedWebView.handleDownload(this, url, "腾讯地图.apk");
    }

    @Override
    public void onClick(View v) {
        if(v == mBackBtn){
            finish();
        }
    }
}
