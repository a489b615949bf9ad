/*
 * Lets Universal Image Loader hand each loaded bitmap to ImageUtils.createInvertedImage at a fixed
 * size, then shows that result in place of the original.
 */
package com.prirotia.view;

import android.graphics.Bitmap;

import com.prirotia.utils.ImageUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class InvertedBitmapDisplayer implements BitmapDisplayer {
	
	private int height;
	private int width;
	
	/**
	 * Arguments are stored as width, then height. AutoScrollPoster passes the screen width and 215
	 * dp.
	 */
	public InvertedBitmapDisplayer(int screenWidth, int gridHalfHeight) {
		this.height = gridHalfHeight;
		this.width = screenWidth;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		Bitmap bm = ImageUtils.createInvertedImage(bitmap, width, height);
		imageAware.setImageBitmap(bm);
	}
}
