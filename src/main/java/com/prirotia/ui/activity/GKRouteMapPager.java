/*
 * Shows a web route planner in an AdvancedWebView, routing from the device position cached in
 * ACache to the address passed in the "interview_address" extra. onCreate configures the WebView
 * and its clients first, and only then reads the address and loads the planner URL through
 * routeToAddress. The WebViewClient closes the page when the planner navigates to BACK_PRIROTIA,
 * and passes "qqmap" links to the external map app when it is installed. A not-found alert from
 * the page opens GKInterviewAddressInputPager, and an OK result from it replaces mAddress and
 * reloads the route by the same path.
 */
package com.prirotia.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKUtils;
import com.hyphenate.easeui.cache.ACache;
import com.gikoo5lib.widget.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GKRouteMapPager extends BaseActivity implements DownloadListener {

	// Back URL handed to the route planner; intercepted to close this page
	private static final String BACK_PRIROTIA = "http://app-back.example";
	// Host of the route planner page that is given the device location
	private static final String ROUTE_PLAN_HOST = "apis.map.qq.com";
	private AdvancedWebView mWebView;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new AdvancedWebView(this);
		setContentView(mWebView);

		// The clients must be in place before initDatas triggers the first load, or the back URL
		// and map links would be loaded as ordinary pages.
		initWebView();
		initDatas();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Without this, the page's location request would never reach
		// onGeolocationPermissionsShowPrompt below.
		mWebView.setGeolocationEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("shouldOverrideUrlLoading", url);
				// Every branch returns true, so the WebView never navigates by itself; ordinary
				// URLs are reloaded through view.loadUrl.
				if (url.startsWith(BACK_PRIROTIA)) {
					finish();
				} else if (url.startsWith("qqmap")) {
					// When the map app is missing, the link is dropped and the current page stays
					// as it is.
					if (GKUtils.isAppInstalled(GKRouteMapPager.this, "com.tencent.map")) {

						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						try {
							startActivity(intent);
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
				if (message.contains("找不到您输入的位置")) {
					Intent it = new Intent(GKRouteMapPager.this, GKInterviewAddressInputPager.class);
					it.putExtra("interview_address", mAddress);
					startActivityForResult(it, GKInterviewAddressInputPager.CODE_REQUEST_ADDRESS);
					// Confirming dismisses the page's alert so its script can continue while the
					// address input page is open.
					result.confirm();
					return true;
				} else {
					return super.onJsAlert(view, url, message, result);
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				boolean allow = origin != null && ROUTE_PLAN_HOST.equalsIgnoreCase(Uri.parse(origin).getHost());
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

	private void routeToAddress() {
		ACache acache = ACache.get(this);
		// Longitude goes to spointx and latitude to spointy; if either cached value is empty, no
		// start point is sent and the planner gets only the destination word.
		String sX = acache.getAsString("current_longitude");
		String sY = acache.getAsString("current_latitude");
		String targetUrl;
		try {
			targetUrl = "http://apis.map.qq.com/tools/routeplan/eword=" + URLEncoder.encode(mAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		if (!TextUtils.isEmpty(sX) && !TextUtils.isEmpty(sY)) {
			targetUrl += "&sword=我的位置&spointx=" + sX + "&spointy=" + sY;
		}
		targetUrl += "?referer=com.prirotia&key=YOUR_TENCENT_MAP_KEY&backurl=" + BACK_PRIROTIA;
		mWebView.loadUrl(targetUrl, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the address request changes the route; a cancelled input leaves
		// the current page loaded.
		if (Activity.RESULT_OK == resultCode && GKInterviewAddressInputPager.CODE_REQUEST_ADDRESS == requestCode) {
			mAddress = data.getStringExtra("interview_address");
			routeToAddress();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The WebView is resumed after the activity and paused before it, mirroring the lifecycle
		// order.
		mWebView.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before the WebView is destroyed so no page load is still running when
		// it is torn down.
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
		// Every download is passed to handleDownload under one fixed file name, whatever the
		// content disposition or MIME type offered.
		AdvancedWebView.handleDownload(this, url, "腾讯地图.apk");
	}

}
