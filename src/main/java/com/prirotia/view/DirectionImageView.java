/*
 * ImageView that can paint a direction-arrow bitmap, rotated by a heading, underneath its normal
 * image. setDegree stores the angle and redraws. setDirectionEnable only changes the flag, so the
 * change shows at the next redraw.
 */
package com.prirotia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prirotia.R;

public class DirectionImageView extends ImageView {
	private static final String TAG = DirectionImageView.class.getSimpleName();
	private Bitmap mDirectionBm;
	private int mDegree;
	private boolean isDirectionEnable = false;
	
	public DirectionImageView(Context context) {
		this(context,null);
	}
	public DirectionImageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public DirectionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		// Decoded once for each view and drawn at its natural size from the top-left corner.
		mDirectionBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_loation_direction);
	}
	
	public void setDegree(int degree){
		mDegree = degree;
		invalidate();
	}
	
	public void setDirectionEnable(boolean isDirectionEnable){
		this.isDirectionEnable = isDirectionEnable;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);		
		if (isDirectionEnable){
			canvas.save();
			// Rotates about the view centre by 90 - degree: degree 0 turns the arrow 90 clockwise,
			// degree 90 leaves it unrotated, and degree 180 turns it 90 counter-clockwise.
			canvas.rotate(-mDegree+90,getWidth()/2,getHeight()/2);
			canvas.drawBitmap(mDirectionBm, 0, 0, null);
			canvas.restore();
		}
		// super.onDraw runs last, so the ImageView's drawable is painted over the arrow.
		super.onDraw(canvas);
	}
}
