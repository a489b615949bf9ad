// Stand-in for the EaseUI 2 library (com.easemob.easeui.image.RoundedImageView): an image with rounded
// corners. The row layouts are shared by the EaseUI 2 and EaseUI 3 rows, so it is the EaseUI 3 one.
package com.easemob.easeui.image;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.hyphenate.easeui.image.RoundedImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
