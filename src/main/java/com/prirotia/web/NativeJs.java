/*
 * Base class for objects a WebView exposes to page script, holding the host activity that every
 * call acts on. Its annotated methods show a toast, return the stored login token, open the login
 * screen, or finish the activity.
 */
package com.prirotia.web;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.ui.activity.GKLoginPager2;

/**
 * JS 父类，实现最基本的功能
 */
public abstract class NativeJs {

    protected Activity mActivity;

    public NativeJs(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void show(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
        Log.e("NativeJs", msg);
    }

    @JavascriptInterface
    public String token() {
        // Returns an empty string when no token is stored.
        return GKPreferences.getString("token", "");
    }

    @JavascriptInterface
    public void appLogin() {
        Intent loginIntent = new Intent(mActivity, GKLoginPager2.class);
        mActivity.startActivity(loginIntent);
    }

    @JavascriptInterface
    public void gkClose() {
        mActivity.finish();
    }
}
