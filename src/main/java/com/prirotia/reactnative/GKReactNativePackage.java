/*
 * Registers the app's native modules and view managers with React Native. createNativeModules
 * builds RNEvent and RNCorrespond and keeps them in fields, so native code can reach the instances
 * JavaScript talks to through getRNEvent and getRNCorrespond. The other four modules are created
 * and not kept. Both getters return null until createNativeModules has run, and each later run
 * replaces the kept instances. createJSModules supplies no JavaScript modules, and
 * createViewManagers supplies four custom view managers.
 */
package com.prirotia.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.prirotia.reactnative.common.RNCorrespond;
import com.prirotia.reactnative.datepickview.GKDatePickViewManager;
import com.prirotia.reactnative.dialog.DialogAndroid;
import com.prirotia.reactnative.emojiview.EmojiViewManager;
import com.prirotia.reactnative.event.RNEvent;
import com.prirotia.reactnative.im.RNChatManager;
import com.prirotia.reactnative.imagepicker.ImagePickerModule;
import com.prirotia.reactnative.share.RNShareManager;
import com.prirotia.reactnative.webview.AdvancedWebViewManager;
import com.prirotia.reactnative.wheelview.ReactWheelCurvedPickerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * RN扩展包装
 */

public class GKReactNativePackage implements ReactPackage {

    private RNEvent mRNEvent;
    private RNCorrespond mRNCorrespond;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Kept before being returned so that other code, such as RNCorrespond.logout sending an
        // event, uses the same RNEvent that React registered.
        mRNEvent = new RNEvent(reactContext);
        mRNCorrespond = new RNCorrespond(reactContext);
        return Arrays.<NativeModule>asList(mRNEvent,
                mRNCorrespond,
                new DialogAndroid(reactContext),
                new ImagePickerModule(reactContext),
                new RNChatManager(reactContext),
                new RNShareManager(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new EmojiViewManager(),
                new ReactWheelCurvedPickerManager(),
                new GKDatePickViewManager(),
                new AdvancedWebViewManager()
        );
    }

    public RNEvent getRNEvent() {
        return mRNEvent;
    }

    public RNCorrespond getRNCorrespond() {
        return mRNCorrespond;
    }
}
