// Stand-in for the EaseUI library (com.hyphenate.easeui.utils): loads an avatar picture.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class EaseUserUtils {
    /** Shows the picture at url, the default resource (when not 0) while loading or without url. */
    public static void setUserAvatar(Context context, ImageView imageView, String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            if (defaultRes != 0) {
                imageView.setImageResource(defaultRes);
            }
            return;
        }
        Glide.with(context).load(url).placeholder(defaultRes).into(imageView);
    }
}
