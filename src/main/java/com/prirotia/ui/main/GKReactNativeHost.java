/*
 * Configures the React Native host with developer support off and exactly one package, the one
 * held by the GKReactNativeController singleton.
 */
package com.prirotia.ui.main;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.prirotia.reactnative.GKReactNativeController;

import java.util.Collections;
import java.util.List;

/**
 * RN 宿主：注册的包就是 GKReactNativeController 持有的那一个，
 * 原生代码经它拿到 JS 正在使用的 RNEvent / RNCorrespond。
 */
public class GKReactNativeHost extends ReactNativeHost {

    public GKReactNativeHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // With false, the manager does not connect to a packager or offer the dev menu.
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(
                GKReactNativeController.getController().getGKReactNativePackage());
    }
}
