/*
 * Lazily creates one controller that holds one GKReactNativePackage, so every caller of
 * getGKReactNativePackage gets the same package and the module instances it keeps.
 */
package com.prirotia.reactnative;

/**
 * 加载ReactNative控制器
 */

public class GKReactNativeController {
    public static volatile GKReactNativeController mController;

    private GKReactNativePackage mPackage;

    private GKReactNativeController() {
        mPackage = new GKReactNativePackage();
    }

    /**
     * The field is volatile and checked a second time inside the lock, so two threads racing here
     * still create only one controller.
     */
    public static GKReactNativeController getController() {
        if (mController == null) {
            synchronized (GKReactNativeController.class) {
                if (mController == null) {
                    mController = new GKReactNativeController();
                }
            }
        }
        return mController;
    }

    public GKReactNativePackage getGKReactNativePackage() {
        return mPackage;
    }
}
