// Stand-in for React Native's ColorUtil: scales a color's alpha by an opacity 0..255.
package com.facebook.react.views.view;

public class ColorUtil {

    public static int multiplyColorAlpha(int color, int opacity) {
        int alpha = (color >>> 24) * opacity / 255;
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
