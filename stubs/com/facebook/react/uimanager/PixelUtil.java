// Stand-in for React Native's PixelUtil: dp to pixels with the device's display metrics.
package com.facebook.react.uimanager;

import android.content.res.Resources;
import android.util.TypedValue;

public class PixelUtil {

    public static float toPixelFromDIP(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                Resources.getSystem().getDisplayMetrics());
    }
}
