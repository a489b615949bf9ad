// Stand-in for React Native's ReactNativeHost: holds one ReactInstanceManager built from the subclass's
// packages (no JS runtime runs here; see ReactInstanceManager).
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    public void clear() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    /**
     * React Native builds this through ReactInstanceManager.builder() with bundle and lifecycle
     * settings; here a constructor takes just four values.
     */
    protected ReactInstanceManager createReactInstanceManager() {
        return new ReactInstanceManager(mApplication, getPackages(), getJSMainModuleName(),
                getUseDeveloperSupport());
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
