/*
 * Shrinks a view to 90% or restores it to full size, with a 200 ms scale animation on both axes.
 */
package com.prirotia.utils;

import android.view.View;

/**
 * 界面缩放动画
 */
public class AnimUtils {

    private static final long DURATION = 200;

    /** 缩小下沉（上层弹出时衬在后面） */
    public static void ZoomSink(View view) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(DURATION).start();
    }

    /** 恢复原大小 */
    public static void ZoomNormal(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }
}
