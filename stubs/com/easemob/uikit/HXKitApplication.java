// Stand-in for HXKit (com.easemob.uikit.HXKitApplication): the kit's Application; it starts EaseUI 2.
package com.easemob.uikit;

import android.app.Application;
import android.content.Context;

import com.easemob.easeui.controller.EaseUI;

public class HXKitApplication extends Application {
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        EaseUI.getInstance().init(this);
    }
}
