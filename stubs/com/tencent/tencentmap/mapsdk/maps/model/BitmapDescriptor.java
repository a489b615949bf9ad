// Stand-in for the Tencent vector map SDK's BitmapDescriptor: a marker image, a drawable id or a bitmap.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapDescriptor {
    private final int mResId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        mResId = resId;
        mBitmap = bitmap;
    }

    void showIn(ImageView view) {
        if (mBitmap != null) view.setImageBitmap(mBitmap);
        else view.setImageResource(mResId);
    }
}
