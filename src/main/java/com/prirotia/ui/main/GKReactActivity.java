/*
 * Forwards the activity's lifecycle, activity results and new intents to the application's shared
 * ReactInstanceManager, so the JS side sees them. Subclasses supply their own layout; the
 * Application must implement ReactApplication.
 */
package com.prirotia.ui.main;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * 驱动 React Native 实例的基类：生命周期、页面结果、新 Intent 都交给 ReactInstanceManager，
 * 返回键先交给 JS。布局由子类自己设置（RN 界面放在 GKMainFragment 里）。
 */
public abstract class GKReactActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Every forwarding call below goes through this lookup; it is fetched on each call rather than
     * kept in a field.
     */
    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing this activity as the back-button handler is what lets the manager call
        // invokeDefaultOnBackPressed when JS does not consume a press.
        getReactInstanceManager().onHostResume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getReactInstanceManager().onNewIntent(intent);
    }

    // 返回键交给 JS，JS 不处理时回到 invokeDefaultOnBackPressed
    @Override
    public void onBackPressed() {
        getReactInstanceManager().onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the framework's default behaviour directly; calling this.onBackPressed() here
        // would hand the press back to JS and loop.
        super.onBackPressed();
    }
}
