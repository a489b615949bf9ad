package com.prirotia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageUtils {
	public static Bitmap circle(Bitmap src){
		return circle(src,-1,-1,0,0);
	}
	
	/**
	 * Crops the centred square of src. Passing both outW and outH as 0 or more scales it to the
	 * smaller of the two; otherwise it keeps the source size. A null src returns null.
	 */
	public static Bitmap circle(Bitmap src,int outW,int outH,int borderWidth,int borderColor){
		
		Bitmap dist = null;		
		if (src != null){	
			
			int size = Math.min(src.getWidth(), src.getHeight());		
			int realSize = size;
			if (outW >=0 && outH >= 0){
				realSize = Math.min(outW, outH);
			}
			
			
			dist = Bitmap.createBitmap(realSize, realSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dist);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			int left = (src.getWidth() - size)/2;
			int top = (src.getHeight()-size)/2;
			BitmapShader shader = new BitmapShader(src,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
			// Take a 200x100 source with 60x80 out: size is 100, left is 50, realSize is 60. The
			// shift to the crop is made in source pixels, then scaled by 0.6.
			if (left != 0 || top != 0 || size != realSize){
				Matrix m = new Matrix();
				m.setTranslate(-left, -top);
				m.postScale(realSize*1.f/size, realSize*1.f/size);
				shader.setLocalMatrix(m);
			}
			paint.setShader(shader);			
			float r = realSize/2.f;
			canvas.drawCircle(r, r, r, paint);			
			if (borderWidth > 0){				
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(borderColor);
				paint.setStrokeWidth(borderWidth);
				paint.setStyle(Paint.Style.STROKE);
				// The stroke is centred on the circle, so the radius is pulled in by half the
				// width to keep the border inside the bitmap.
				canvas.drawCircle(r, r, r-borderWidth/2, paint);
			}
					
		}
		return dist;
	}
}
