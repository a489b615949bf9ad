// Stand-in for Umeng share's UMImage: a share image from a URL or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mSource;

    public UMImage(Context context, String url) {
        mSource = url;
    }

    public UMImage(Context context, int resId) {
        // Keeps the name only; Umeng loads the image.
        mSource = context.getResources().getResourceEntryName(resId);
    }

    @Override
    public String toString() {
        return "image " + mSource;
    }
}
