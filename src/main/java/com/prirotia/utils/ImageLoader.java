/*
 * Loads images through Glide using the application context, either straight into an ImageView or
 * as a Bitmap handed to a callback. Before loading, a String source is rewritten by
 * formatImageUrl, which appends a width and height limit to the URL. Both entry points return
 * early on null content, and the callback variant reports null in that case.
 */
package com.prirotia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prirotia.MainApplication;

public class ImageLoader {
    /**
     * The first placeholder takes the original URL and the next two take the width and height
     * limits.
     */
    public static final String IMAGE_LIMIT_FORMAT = "%s?imageView2/2/w/%d/h/%d";

    /**
     * A null URL is returned unchanged. For example, "a.jpg" with 1920 and 1080 becomes
     * "a.jpg?imageView2/2/w/1920/h/1080".
     */
    private static String formatImageUrl(String imageUrl, int limitWidth, int limitHeight) {
        if (imageUrl != null) {
            imageUrl = String.format(IMAGE_LIMIT_FORMAT, imageUrl, limitWidth, limitHeight);
        }

        return imageUrl;
    }

    public static void display(ImageView target, Object content, Transformation... transformations) {
        display(target, content, -1, transformations);
    }

    /**
     * Null content leaves the view untouched. String URLs are always capped at 1920 by 1080. A
     * placeholder is set only when defResID is positive, so the -1 passed by the shorter overload
     * means no placeholder.
     */
    public static void display(ImageView target, Object content, int defResID, Transformation... transformations) {
        if (content == null) {
            return;
        }
        if (content instanceof String) {
            content = formatImageUrl((String) content, 1920, 1080);
        }
        GenericRequestBuilder requestBuilder = Glide
                .with(MainApplication.getInstance())
                .load(content)
                .asBitmap()
                .centerCrop();
        if (defResID > 0) {
            requestBuilder.placeholder(defResID);
        }
        // The varargs array is never null here, so an empty array simply skips the transform call.
        if (transformations.length != 0) {
            requestBuilder.transform(transformations);
        }
        requestBuilder.into(target);
    }

    public static void load(Object content, OnImageLoadListener listener, Transformation... transformations) {
        // Integer.MIN_VALUE is Glide's original-size value, and because it fails the positive
        // check in the next overload, the URL is not rewritten.
        load(content, Integer.MIN_VALUE, Integer.MIN_VALUE, listener, transformations);
    }

    public static void load(Object content, int reqWidth, int reqHeight,
                            final OnImageLoadListener listener, Transformation... transformations) {
        if (content == null) {
            if (listener != null) {
                listener.onResult(null);
            }
            return;
        }

        // The URL is rewritten only when both sizes are positive, but override always receives the
        // requested values.
        if (content instanceof String && reqWidth > 0 && reqHeight > 0) {
            content = formatImageUrl((String) content, reqWidth, reqHeight);
        }

        GenericRequestBuilder requestBuilder = Glide
                .with(MainApplication.getInstance())
                .load(content)
                .asBitmap()
                .override(reqWidth, reqHeight);

        if (transformations.length != 0) {
            requestBuilder.transform(transformations);
        }

        // Success passes the decoded Bitmap to the listener and failure passes null, so a null
        // result covers both null content and a failed load.
        requestBuilder.into(new SimpleTarget<Bitmap>() {
                               @Override
                               public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                   if (listener != null) {
                                       listener.onResult(resource);
                                   }
                               }

                               @Override
                               public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                   super.onLoadFailed(e, errorDrawable);
                                   if (listener != null) {
                                       listener.onResult(null);
                                   }
                               }
                           }
        );
    }

    public interface OnImageLoadListener {
        void onResult(Bitmap bitmap);
    }

}
