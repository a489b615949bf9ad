/*
 * Glide bitmap transformation that center-crops the source to a square and scales it to the
 * requested size. It then paints the square as a circle through a BitmapShader onto a pooled
 * ARGB_8888 bitmap. It can also stroke a colored ring around the circle. Only the three-argument
 * constructor sets a border; with the one-argument constructor the width stays 0 and no ring is
 * drawn.
 */
package com.prirotia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class GlideCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;

    private int    mBorderWidth;
    private int    mBorderColor;

    public GlideCircleTransformation(Context context) {
        this.mBitmapPool = Glide.get(context).getBitmapPool();
    }

    public GlideCircleTransformation(Context context, int borderColor, int borderWidth) {
        this(context);
        mBorderColor = borderColor;
        mBorderWidth = borderWidth;
    }


    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();
        Bitmap result = null;

        if (source != null) {
            // Side of the largest centered square in the source; a 200x100 source gives 100.
            int size = Math.min(source.getWidth(), source.getHeight());

            int realSize = size;
            // When either requested dimension is negative, the output keeps the source square's
            // side; otherwise the smaller requested side is used, so 60x80 gives 60.
            if (outWidth >= 0 && outHeight >= 0) {
                realSize = Math.min(outWidth, outHeight);
            }
            result = mBitmapPool.get(realSize, realSize, Bitmap.Config.ARGB_8888);

            // The pool may hold no matching bitmap, in which case a new one is allocated.
            if (result == null) {
                result = Bitmap.createBitmap(realSize, realSize, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            //矩阵，操控bitmap
            if (x != 0 || y != 0 || size != realSize) {
                // Shifts the source so its centered square starts at the origin, then scales it to
                // the output: for the 200x100 source and realSize 60, translate by -50, 0 and
                // scale by 0.6.
                Matrix matrix = new Matrix();
                matrix.setTranslate(-x, -y);
                matrix.postScale((float) realSize / size, (float) realSize / size);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);

            float r = realSize / 2f;
            canvas.drawCircle(r, r, r, paint);

            if (mBorderWidth > 0) {
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setColor(mBorderColor);
                borderPaint.setStrokeWidth(mBorderWidth);
                borderPaint.setStyle(Paint.Style.STROKE);
                // A stroke is centered on its path, so the radius is pulled in by half the width
                // to keep the ring inside the bitmap; integer division means width 3 insets it by
                // 1.
                canvas.drawCircle(r, r, r - mBorderWidth / 2, borderPaint);
            }

            // The source is not recycled here: Glide recycles the resource it passed in once a new
            // one is returned.
            resource = BitmapResource.obtain(result, mBitmapPool);

        }

        // A null source bitmap leaves the input resource returned unchanged.
        return resource;
    }

    @Override
    public String getId() {
        // Returns the class name as the identifier Glide reports for this transformation.
        return getClass().getName();
    }

}
