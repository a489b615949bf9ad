/*
 * Keeps a process-wide list of live activities, filled and emptied by BaseActivity's onCreate and
 * onDestroy, so groups of screens can be finished together. All access goes through the single
 * instance's lock.
 */
package com.prirotia.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的 BaseActivity，便于统一关闭
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized void finishActivity(Class<?> cls) {
        // Iterates a copy so the list can change during finishing without breaking the loop. The
        // match is on the exact class, so subclasses stay open.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /** 主界面（GKMainActivity）不是 BaseActivity，不在记录里，关闭记录的全部界面 */
    public synchronized void finishAllActivityExceptMain() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }
}
