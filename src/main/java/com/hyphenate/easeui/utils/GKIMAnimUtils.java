/*
 * Plays a one-off shake on a view, rotating it about its own center.
 */
package com.hyphenate.easeui.utils;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 聊天界面的动画
 */
public class GKIMAnimUtils {

    /** 左右摇晃分享按钮，提醒用户分享 */
    public static void shakeShareView(View view) {
        if (view == null) {
            return;
        }
        RotateAnimation shake = new RotateAnimation(-15, 15,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(1200);
        // CycleInterpolator(3) repeats the swing three times within the 1200 ms, about 400 ms per
        // cycle.
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }
}
