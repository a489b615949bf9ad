/*
 * Static Bitmap and Drawable helpers: a circular crop with an optional ring, default Universal
 * Image Loader option builders, a rounded solid background, centre-crop thumbnails, a single-pixel
 * colour and a solid frame. None of them changes src, and the class keeps no state.
 */
package com.prirotia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtils {
	public static Bitmap circle(Bitmap src){
		// -1 sizes keep the source's square size, and border width 0 draws no ring.
		return circle(src,-1,-1,0,0);
	}
	
	/**
	 * Crops the centred square of src. Passing both outW and outH above 0 scales it to the
	 * smaller of the two; otherwise it keeps the source size. A null src returns null.
	 */
	public static Bitmap circle(Bitmap src,int outW,int outH,int borderWidth,int borderColor){
		
		Bitmap dist = null;		
		if (src != null){	
			
			// size is the shorter side of src, e.g. 300x200 gives 200; realSize is the side of the
			// output square.
			int size = Math.min(src.getWidth(), src.getHeight());		
			int realSize = size;
			if (outW >0 && outH > 0){
				realSize = Math.min(outW, outH);
			}
			
			
			dist = Bitmap.createBitmap(realSize, realSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dist);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			// These offsets centre the square, e.g. 300x200 gives left=50, top=0.
			int left = (src.getWidth() - size)/2;
			int top = (src.getHeight()-size)/2;
			BitmapShader shader = new BitmapShader(src,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
			// The shader shifts the square to the origin, then scales it by realSize/size, e.g. a
			// 200 square drawn at 100 scales by 0.5; when no crop or scale is needed, the identity
			// mapping is kept.
			if (left != 0 || top != 0 || size != realSize){
				Matrix m = new Matrix();
				m.setTranslate(-left, -top);
				m.postScale(realSize*1.f/size, realSize*1.f/size);
				shader.setLocalMatrix(m);
			}
			paint.setShader(shader);			
			// Filling a circle of radius realSize/2 in the ARGB_8888 square leaves the corners
			// transparent.
			float r = realSize/2.f;
			canvas.drawCircle(r, r, r, paint);			
			if (borderWidth > 0){				
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(borderColor);
				paint.setStrokeWidth(borderWidth);
				paint.setStyle(Paint.Style.STROKE);
				// A stroke is centred on its path, so moving the radius in by half the width keeps
				// the ring inside the bitmap; borderWidth/2 is integer division, so a width of 3
				// moves it in by 1.
				canvas.drawCircle(r, r, r-borderWidth/2, paint);
			}
					
		}
		return dist;
	}

	/** UIL 的默认显示选项：内存和磁盘缓存 */
	public static DisplayImageOptions.Builder getDefaultOptionsBuilder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** 同上，加载中、无地址和失败时显示 res */
	public static DisplayImageOptions.Builder getDefaultOptionsBuilder(int res) {
		return getDefaultOptionsBuilder().showImageOnLoading(res).showImageForEmptyUri(res).showImageOnFail(res);
	}

	/** 纯色圆角背景，四个角的半径依次为左上、右上、右下、左下 */
	public static Drawable createDrawable(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// Each corner takes an x and a y radius, so passing the same value twice gives circular
		// corners.
		drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft});
		return drawable;
	}

	/** 居中裁剪并缩放为 width x height */
	public static Bitmap createInvertedImage(Bitmap src, int width, int height) {
		return ThumbnailUtils.extractThumbnail(src, width, height);
	}

	/** 图片的主色：全部像素的平均色 */
	public static int getMainColor(Bitmap src) {
		return Bitmap.createScaledBitmap(src, 1, 1, true).getPixel(0, 0);
	}

	/** 四周加上 padding 像素宽、颜色为 color 的边 */
	public static Bitmap makeBitmapPadding(Bitmap src, int color, int padding) {
		// The output grows by padding on every side, e.g. 100x80 with padding 10 becomes 120x100;
		// it is filled with color, then src is drawn at (padding, padding).
		Bitmap dist = Bitmap.createBitmap(src.getWidth() + 2 * padding, src.getHeight() + 2 * padding,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dist);
		canvas.drawColor(color);
		canvas.drawBitmap(src, padding, padding, null);
		return dist;
	}
}
