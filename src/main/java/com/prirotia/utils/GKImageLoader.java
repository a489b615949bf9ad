/*
 * Wraps the Universal Image Loader singleton: init configures it with a Context, display binds a
 * URL to an ImageView, and load delivers a Bitmap to a callback. Both paths first rewrite URLs on
 * the iap-bucket.qiniudn.com host to add an imageView2 resize query. They then build options that
 * cache in memory and on disk. init is expected to run first, because the other two use the shared
 * ImageLoader instance it configures.
 */
package com.prirotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class GKImageLoader {
	public static void init(Context context) {

		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
				context);
		// Keeps only one decoded size of each URL in the memory cache, so loading the same image
		// at a new size replaces the cached bitmap instead of adding a second one.
		configBuilder.denyCacheImageMultipleSizesInMemory();
		ImageLoader.getInstance().init(configBuilder.build());
	}

	private static String formatImageUrl(String url) {

		// -1 for both sizes selects the fixed 1024-wide variant in the overload below.
		return formatImageUrl(url, -1, -1);
	}

	/**
	 * Only URLs starting with that host, over http or https, are rewritten; null and any other URL
	 * pass through unchanged.
	 */
	private static String formatImageUrl(String url, int w, int h) {

		if (url != null
				&& (url.startsWith("http://iap-bucket.qiniudn.com") || url
						.startsWith("https://iap-bucket.qiniudn.com"))) {
			// With both sizes at zero or more, mode 2 bounds the image to w x h, e.g. w=200,h=100
			// appends ?imageView2/2/w/200/h/100; any negative size falls back to mode 0 with width
			// 1024.
			if (w >= 0 && h >= 0) {
				url = String.format("%s?imageView2/2/w/%d/h/%d", url, w, h);
			} else {
				url = String.format("%s?imageView2/0/w/1024", url);
			}
		}
		return url;
	}

	public static void display(final ImageView target, final String url) {
		// -1 as defaultRes means no fail image, since getDisplayOptions only sets one when the
		// value is above 0.
		display(target, url, -1, null);
	}

	public static void display(final ImageView target, final String url,
			final int defaultRes) {
		display(target, url, defaultRes, null);
	}

	@SuppressWarnings("rawtypes")
	public static void display(final ImageView target, final String url,
			final int defaultRes, final BitmapDisplayer displayer) {
		// A null URL is ignored, so no load starts and the ImageView is left as it was.
		if (url != null) {
			Object imgUrl = url;
			if (imgUrl instanceof String)
				imgUrl = formatImageUrl((String) imgUrl);
			// The display path formats without a size, so a bucket image is always requested as
			// the 1024-wide variant here.
			ImageLoader.getInstance().displayImage((String) imgUrl, target,
					getDisplayOptions(defaultRes, displayer));
		}
	}

	private static DisplayImageOptions getDisplayOptions(final int defaultRes,
			final BitmapDisplayer displayer) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true).cacheOnDisk(true);
		if (defaultRes > 0) {
			builder.showImageOnFail(defaultRes);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		return builder.build();
	}

	public static void load(final String url,
			final OnImageLoadListener listener) {
		// Integer.MIN_VALUE for both sizes makes formatImageUrl pick width 1024 and leaves the
		// decode ImageSize unset.
		load(url, Integer.MIN_VALUE, Integer.MIN_VALUE, listener);

	}

	public static void load(final String url, final int width, final int height,
			final OnImageLoadListener listener) {
		// A null URL answers the listener right away with null instead of starting a load.
		if (url == null) {
			if (listener != null) {
				listener.onResult(null);
			}
		} else {
			Object imgUrl = url;
			if (imgUrl instanceof String) {
				imgUrl = formatImageUrl((String) imgUrl, width, height);
			}

			ImageSize size = null;
			// The decode size is set only when both dimensions are positive; w=0,h=0 still passes
			// formatImageUrl's >= 0 check and gets a w/0/h/0 query, but no ImageSize.
			if (width > 0 && height > 0) {
				size = new ImageSize(width, height);
			}
			// Success and failure each end in a single onResult call, with null for failure; start
			// and cancel events keep the SimpleImageLoadingListener defaults.
			ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					if (listener != null) {
						listener.onResult(null);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (listener != null) {
						listener.onResult(loadedImage);
					}
				}
			};
			if (size != null) {
				ImageLoader.getInstance().loadImage((String) imgUrl, size,
						getDisplayOptions(-1, null), imageLoadingListener);
			} else {
				ImageLoader.getInstance().loadImage((String) imgUrl,
						getDisplayOptions(-1, null), imageLoadingListener);
			}
		}
	}

	/**
	 * Receives the loaded Bitmap, or null when the URL was null or loading failed.
	 */
	public interface OnImageLoadListener {
		public void onResult(Bitmap bm);
	}
}
