/*
 * Hosts the React Native UI inside a fragment. The first onCreateView builds one ReactRootView and
 * starts the JS app named MAIN_COMPONENT on the application's shared ReactInstanceManager. Later
 * calls return that same view, and onDestroy unmounts it. The Application must implement
 * ReactApplication, or the cast throws.
 */
package com.prirotia.ui.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;

/**
 * 主页面：承载 React Native 的根视图，在宿主的 ReactInstanceManager 上启动 JS 应用。
 */
public class GKMainFragment extends Fragment {

    /** JS 端 AppRegistry 注册的应用名 */
    public static final String MAIN_COMPONENT = "prirotia";

    private ReactRootView mReactRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again after onDestroyView, so the null check reuses the mounted
        // root instead of starting the JS app a second time.
        if (mReactRootView == null) {
            mReactRootView = new ReactRootView(getActivity());
            mReactRootView.startReactApplication(((ReactApplication) getActivity().getApplication())
                    .getReactNativeHost().getReactInstanceManager(), MAIN_COMPONENT);
        }
        return mReactRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
    }
}
