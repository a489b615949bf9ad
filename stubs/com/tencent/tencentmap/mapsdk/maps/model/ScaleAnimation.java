// Stand-in for the Tencent vector map SDK's marker ScaleAnimation: run on the marker's view as a view animation.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class ScaleAnimation {
    final android.view.animation.ScaleAnimation animation;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        animation = new android.view.animation.ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
    }

    public void setDuration(long duration) {
        animation.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animation.setInterpolator(interpolator);
    }
}
