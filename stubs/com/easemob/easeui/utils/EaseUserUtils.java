// Stand-in for the EaseUI 2 library (com.easemob.easeui.utils.EaseUserUtils): loads an avatar.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class EaseUserUtils {
    /** Loads url into the view; an empty or "null" url shows defaultRes. */
    public static void setUserAvatar(Context context, ImageView imageView, String url, int defaultRes) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            imageView.setImageResource(defaultRes);
        } else {
            Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
        }
    }
}
