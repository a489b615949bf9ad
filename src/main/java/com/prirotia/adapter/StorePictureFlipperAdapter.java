/*
 * Supplies one image page per URL in a JSON array, with an optional inverted display sized to the
 * screen width. It holds no views between calls: getView builds a fresh image view and starts its
 * load every time, and getItem supplies the URL for each position.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import org.json.JSONArray;

public class StorePictureFlipperAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mImageArray;
	private int mValidCount;
	private DisplayImageOptions mDisplayOptions;
	
	public StorePictureFlipperAdapter(Context context,JSONArray imageArray,boolean isInverted){
		mContext=context;
		mImageArray=imageArray;
		// Inverted images are sized to screen width by 215dp.
		if(isInverted){
			int w=GKUtils.getScreenSize(mContext).widthPixels;
			int h=(int)GKUtils.dp2px(mContext, 215);
			mDisplayOptions=ImageUtils.getDefaultOptionsBuilder(R.drawable.img_store_info_default)
					.displayer(new InvertedBitmapDisplayer(w,h))
					.build();
		}else{
			mDisplayOptions=ImageUtils.getDefaultOptionsBuilder(R.drawable.img_store_info_default)
					.build();
		}
		// A null or empty array still counts as one item, so there is always one page to show.
		mValidCount=mImageArray==null||mImageArray.length()==0?1:mImageArray.length();
	}
	
	@Override
	public int getCount() {
		return mValidCount;
	}

	@Override
	public String getItem(int position) {
		// A null array gives a null URL, so the single fallback page starts a load with no
		// address.
		return mImageArray == null ? null : mImageArray.optString(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each call creates a new view and starts a new load.
		ImageView imageView=new ImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ScaleType.FIT_START);
		ImageLoader.getInstance().displayImage(getItem(position), imageView, mDisplayOptions);
		return imageView;
	}

	
	private class InvertedBitmapDisplayer implements BitmapDisplayer{
        private int height;
        private int width;

        public InvertedBitmapDisplayer(int w,int h){
            height = h;
            width = w;
        }
		
        @Override
		public void display(Bitmap bitmap, ImageAware imageAware,
				LoadedFrom loadedFrom) {
			// Swaps the loaded bitmap for its inverted copy at the size given at construction.
			imageAware.setImageBitmap(ImageUtils.createInvertedImage(bitmap, width, height));
		}
    }
}
