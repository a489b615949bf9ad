/*
 * Shows a web page with a title bar whose share button posts that same page to WeChat Moments. The
 * title, share text, URL and icon come from Intent extras read once in onCreate, and the URL is
 * both loaded and shared. Page script reaches native code through a LotteryNativeJs object exposed
 * to JS under the name android. The newest instance stays in the static mCotext until it is
 * destroyed.
 */
package com.prirotia.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.web.LotteryNativeJs;
import com.hyphenate.easeui.utils.GKShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 描述：网页详情（聊天里的图文卡片），可以把这个网页分享到朋友圈
 */
public class GKLotteryPager extends AppCompatActivity implements View.OnClickListener {

    /** 当前打开的页面，被强制下线时由 GKMainActivity 关闭 */
    public static Activity mCotext;

    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mIcon;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCotext = this;
        setContentView(R.layout.gk_lottery_pager);
        mTitle = getIntent().getStringExtra("share_title");
        mContent = getIntent().getStringExtra("share_content");
        mUrl = getIntent().getStringExtra("share_url");
        mIcon = getIntent().getStringExtra("share_icon");

        ((TextView) findViewById(R.id.title_text)).setText(mTitle);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // 抽奖页调用的原生方法（分享、绑定微信、登录、关闭）
        webView.addJavascriptInterface(new LotteryNativeJs(this), "android");
        webView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.share_btn) {
            GKShareUtils.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, mTitle, mContent, mIcon, mUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // The handle is cleared only while it still points at this instance, because a newer page
        // may already have replaced it.
        if (mCotext == this) {
            mCotext = null;
        }
        super.onDestroy();
    }
}
