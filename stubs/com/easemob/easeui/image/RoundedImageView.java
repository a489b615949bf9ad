// Stand-in for the EaseUI 2 library (com.easemob.easeui.image.RoundedImageView): an image clipped
// to rounded corners.
package com.easemob.easeui.image;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setCornerRadiusDimen(int resId) {
        cornerRadius = getResources().getDimension(resId);
        invalidateOutline();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
