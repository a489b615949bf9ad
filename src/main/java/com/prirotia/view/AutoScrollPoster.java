/*
 * Shows a list of image URLs as an auto-advancing poster pager. init seeds the image options with
 * img_store_info_default and routes each loaded bitmap through InvertedBitmapDisplayer at screen
 * width by 215 dp, then installs the fade-and-grow page transformer. Each page is inflated on
 * demand and its image loads asynchronously. Auto-scrolling and resuming only run when there are
 * at least two items, and touch input is not dispatched.
 */
package com.prirotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.widget.viewpager.AutoScrollableView;
import com.gikoo5lib.widget.viewpager.transforms.ABaseTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AutoScrollPoster extends AutoScrollableView<String> {
	
	public AutoScrollPoster(Context context) {
		super(context);
		init(context);
	}

	public AutoScrollPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	
	private void init(Context context) {
		mContext = context;
		final int width = GKUtils.getScreenSize(mContext).widthPixels;
		final int height = (int) GKUtils.dp2px(mContext, 215);
		mDisplayImageOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.img_store_info_default)
									.displayer(new InvertedBitmapDisplayer(width, height))
									.build();
		
		setPageTransformer(true, new PosterTransformer());
	}
	
	/**
	 * Pages fade and grow as they leave the centre, so offset 0.5 gives alpha 0.5 and scale 1.5.
	 * Past one page width a page is fully transparent. Scaling pivots on the horizontal centre, a
	 * fifth of the way down.
	 */
	private static class PosterTransformer extends ABaseTransformer {

		@Override
		protected void onTransform(View view, float position) {
			// 页面宽度
			float pageW = view.getWidth();
			float offset = Math.abs(position);
			
			if (offset > 1f) {
				view.setAlpha(0);
			} else {
				final float baseScale = 1f;
				float alpha = baseScale - offset;
				float scale = baseScale + offset;
            	
            	view.setAlpha(alpha);
            	
            	view.setPivotX(pageW * 0.5f);
            	view.setPivotY(view.getHeight() * 0.2f);
            	
            	view.setScaleX(scale);
            	view.setScaleY(scale);
            }
			
			// At exactly -1 the page is shifted a full width left. At any other position its
			// translation is left as it was.
			if (position == -1) {
				view.setTranslationX(-pageW);
			}
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching so the layout params come from the container. The page is
		// added by hand below and returned as this position's key.
		View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_poster_page_item, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_view);
        
        // getItem yields the URL string for this position. Loading is asynchronous, and the
        // options send the bitmap through InvertedBitmapDisplayer.
        ImageLoader.getInstance().displayImage(getItem(position), imageView, mDisplayImageOptions);
                
        container.addView(imageLayout);
        return imageLayout;
	}

	@Override
	public void startAutoScroll(int delayTimeInMills) {
		startAutoScroll(delayTimeInMills, 0);
	}

	@Override
	public void startAutoScroll(int delayTimeInMills, int places) {
		// With zero or one item auto-scrolling never starts, and any running scroll is stopped
		// instead.
		if (getCount() > 1)
			super.startAutoScroll(delayTimeInMills, places);
		else
			stopScroll();
	}
	
	@Override
	public void resumeScroll() {
		// Resuming is likewise ignored when there is a single page or none.
		if (getCount() > 1)
			super.resumeScroll();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 不处理手动操作
		return false;
	}
}
