// Stand-in for React Native's DefaultHardwareBackBtnHandler: the activity's own back, run when JS
// does not take the back key.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
