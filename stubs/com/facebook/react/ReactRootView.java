// Stand-in for React Native's ReactRootView: a plain FrameLayout that shows the JS module name it was
// started with; starting it builds the instance's context and records the app start sent to JS.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private final TextView mLabel;
    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;

    /**
     * This is the only constructor, so unlike React Native's ReactRootView this view can't be
     * inflated from a layout file, which needs a (Context, AttributeSet) constructor.
     */
    public ReactRootView(Context context) {
        super(context);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        startReactApplication(reactInstanceManager, moduleName, null);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mLabel.setText(moduleName);
        reactInstanceManager.createReactContextInBackground();
        ReactInstanceManager.record("AppRegistry.runApplication", moduleName, initialProperties);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            ReactInstanceManager.record("AppRegistry.unmountApplicationComponentAtRootTag", mJSModuleName);
            mReactInstanceManager = null;
        }
    }
}
