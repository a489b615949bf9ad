/*
 * Registers each activity with AppManager for its lifetime so it can be finished in bulk.
 */
package com.prirotia.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 原生界面的基类
 */
public class BaseActivity extends FragmentActivity {

    protected BaseActivity THIS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // THIS lets anonymous inner classes in subclasses refer to the activity.
        THIS = this;
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the list drops the activity before the base class
        // tears it down.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
