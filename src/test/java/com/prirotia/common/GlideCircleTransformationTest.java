/*
 * Checks that GlideCircleTransformation puts its source bitmap back into the pool exactly once,
 * after Glide recycles the resource it replaced.
 */
package com.prirotia.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideCircleTransformationTest {

    @Test
    public void theSourceReturnsToThePoolOnce() {
        // The pool holds up to 1 MiB, and a 100 by 100 ARGB_8888 bitmap takes 40,000 bytes, so it
        // fits.
        LruBitmapPool pool = new LruBitmapPool(1 << 20);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Resource<Bitmap> decoded = BitmapResource.obtain(source, pool);
        // Transforms to 60 by 60, so the result is a different bitmap and the source becomes free.
        new GlideCircleTransformation(RuntimeEnvironment.getApplication()).transform(decoded, 60, 60);
        decoded.recycle(); // as Glide's decode job does with a resource that a transformation replaced
        // The first get must return the very source bitmap. The second must find nothing, which
        // proves the source was not put in twice.
        assertSame(source, pool.get(100, 100, Bitmap.Config.ARGB_8888));
        assertNull(pool.get(100, 100, Bitmap.Config.ARGB_8888));
    }
}
