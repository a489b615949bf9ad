/*
 * Shows a poster's target page full screen in a WebView and lets that page call native code
 * through an AdNativeJs object registered as "android". The object is exposed only while the
 * page's host equals the host of GKApi.HOST. initDatas checks this for the first URL, and
 * onPageStarted checks again on every navigation. After each load the page's isinapp() is invoked.
 * Share results returning from ShareActivity are passed to AdNativeJs.doShare.
 */
package com.prirotia.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.web.AdNativeJs;
import com.gikoo5lib.widget.webview.AdvancedWebView;
import com.umeng.socialize.utils.Log;

public class GKAdPosterDetailPager extends BaseActivity implements AdvancedWebView.Listener {

	/**
	 * Intent extra holding the page URL; GKAdPosterPager fills it when the poster is tapped.
	 */
	public static final String PARAM_POSTER_URL = "param_ad_poster_pager";

	/**
	 * Name under which pages reach AdNativeJs from JavaScript.
	 */
	public static final String NATIVE_JS = "android";

	private AdvancedWebView mWebView;
	private AdNativeJs mAdNativeJs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new AdvancedWebView(this);
		this.setContentView(mWebView);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
		// initWebView must run before initDatas, because initDatas may remove the interface just
		// added and then starts the load.
		initWebView();
		initDatas();
	}

	private void initViews() {
		// Transparent background, so the window shows through until the page paints.
		mWebView.setBackgroundColor(0x00000000);
		mWebView.setListener(this, this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mAdNativeJs = new AdNativeJs(this);
		mWebView.addJavascriptInterface(mAdNativeJs, NATIVE_JS);
	}

	private void initDatas() {
		String targetUrl = getIntent().getStringExtra(PARAM_POSTER_URL);
		// A missing or empty URL closes the screen right after a short toast.
		if (GKUtils.isStringEmpty(targetUrl)) {
			Toast.makeText(this, "海报地址有误！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 只有本 app 服务器上的页面能用 JS 接口
			if (!isAppPage(targetUrl)) {
				mWebView.removeJavascriptInterface(NATIVE_JS);
			}
			mWebView.loadUrl(targetUrl, true);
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
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mWebView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful ShareActivity result is handled here, with share type 100 when the
		// extra is absent. Every other result goes to the web view's own handler.
		if (RESULT_OK == resultCode && ShareActivity.SHARE_REQUES_CODE == requestCode) {
			int type = intent.getIntExtra("job_share_type", 100);
			mAdNativeJs.doShare(type);
		} else {
			mWebView.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		// 页面跳到别的站点时收回 JS 接口，回到本 app 服务器的页面时再交给它
		if (isAppPage(url)) {
			mWebView.addJavascriptInterface(mAdNativeJs, NATIVE_JS);
		} else {
			mWebView.removeJavascriptInterface(NATIVE_JS);
		}
	}

	/**
	 * Compares only hosts, ignoring case, so scheme, port and path do not matter. A URL with no
	 * host, such as a javascript: URL, gives null and counts as not an app page.
	 */
	private static boolean isAppPage(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(GKApi.HOST).getHost());
	}

	@Override
	public void onPageFinished(String url) {
		// Runs after every finished load, including pages on other hosts.
		mWebView.loadUrl("javascript:isinapp()");
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		// Load errors are only logged; the screen stays open.
		Log.e("onPageError", failingUrl + "\n" + description);
	}

	/**
	 * Left empty, so download requests from the page are ignored.
	 */
	@Override
	public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType,
			long contentLength) {

	}

	/**
	 * Left empty, so external page requests are not acted on here.
	 */
	@Override
	public void onExternalPageRequest(String url) {

	}
}
