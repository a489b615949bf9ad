/*
 * Supplies a pager with one image page per URL, optionally repeating them without end. In infinite
 * mode getCount reports a huge count and getView folds every position back onto the list with a
 * modulo, so the pager can keep scrolling forward. Tapping a page reports that page's URL to the
 * listener given at construction.
 */
package com.prirotia.view.autoscroll;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.prirotia.view.InvertedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AutoScrollAdapter extends RecyclingPagerAdapter {

	private boolean isInfiniteLoop;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;

	private List<String> mListData;

	/**
	 * Null-tolerant size: a null list counts as 0.
	 */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
	
	private OnHeadItemClickListener onHeadItemClickListener;
	
	public interface OnHeadItemClickListener{
		public void onHeadItemClick(String covertUrl);
	}

	public AutoScrollAdapter(Context context, List<String> listData,
			OnHeadItemClickListener li) {
		onHeadItemClickListener = li;
		mContext = context;
		mListData = listData;
		isInfiniteLoop = false;
		int width = GKUtils.getScreenSize(mContext).widthPixels;
		// Options are built once per adapter, with the screen width given to
		// InvertedBitmapDisplayer for both arguments.
		mDisplayImageOptions = ImageUtils.getDefaultOptionsBuilder()
				.displayer(new InvertedBitmapDisplayer(width, width))
				.build();
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : getSize(mListData);
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		// Recycled views carry their holder as a tag, so a new ImageView is created only when none
		// is passed in.
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(mContext);
			holder.imageView.setBackgroundColor(Color.BLACK);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_START);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Positions wrap onto the list; for example, with 3 URLs, position 7 shows index 1.
		String bigCover = mListData.get(position % getSize(mListData));
		ImageLoader.getInstance().displayImage(bigCover, holder.imageView,
				mDisplayImageOptions);
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is computed again at tap time against the current list, and with no
				// listener the tap does nothing.
				String url = mListData.get(position % getSize(mListData));
				if(onHeadItemClickListener!=null){
					onHeadItemClickListener.onHeadItemClick(url);
				}
			}
		});

		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public AutoScrollAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

}
