/*
 * Builds a horizontal bar with an avatar and the real_name preference, read once at construction.
 * The bar slides down out of view as the attached scroll position grows and comes back as it
 * shrinks. Only scroll steps larger than 4 dp count, and it animates only when its visibility
 * actually changes.
 */
package com.prirotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gikoo5lib.material.fab.ObservableScrollView;
import com.gikoo5lib.widget.image.RoundedImageView;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirotia.R;
import com.prirotia.utils.ImageUtils;

/**
 * 个人头像等信息：头像和姓名，随所附的滚动视图上滑时收起、下滑时露出
 */
public class GKUserHeadView extends LinearLayout implements ObservableScrollView.OnScrollChangedListener {

	// 滚动超过这个距离才收起或露出，避免抖动
	private final int mScrollThreshold;
	private boolean mVisible = true;

	public GKUserHeadView(Context context) {
		this(context, null);
	}

	public GKUserHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) GKUtils.dp2px(context, 8);
		setPadding(pad, pad, pad, pad);
		mScrollThreshold = (int) GKUtils.dp2px(context, 4);

		RoundedImageView head = new RoundedImageView(context);
		head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = (int) GKUtils.dp2px(context, 40);
		addView(head, new LayoutParams(size, size));
		TextView name = new TextView(context);
		name.setPadding(pad, 0, 0, 0);
		name.setText(GKPreferences.getString("real_name", ""));
		addView(name);
		// The avatar image is not loaded in the layout editor.
		if (!isInEditMode()) {
			ImageLoader.getInstance().displayImage(GKPreferences.getString("icon", ""), head,
					ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_user_default_head).build());
		}
	}

	/** 跟随这个滚动视图（换页时换一个），并先露出 */
	public void attachToScrollView(ObservableScrollView scrollView) {
		scrollView.setOnScrollChangedListener(this);
		// Shows the bar at once, so a newly attached page starts with it visible.
		toggle(true);
	}

	@Override
	public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
		// A step must exceed the threshold. With a threshold of 12, a move from 100 to 110 changes
		// nothing, while a move from 100 to 80 shows the bar.
		if (Math.abs(y - oldY) > mScrollThreshold) {
			toggle(y < oldY);
		}
	}

	private void toggle(boolean visible) {
		if (mVisible != visible) {
			mVisible = visible;
			// mVisible flips before the 200 ms animation runs, so repeat calls in the same
			// direction do nothing. When hidden, the bar is moved down by its height plus its
			// bottom padding.
			animate().translationY(visible ? 0 : getHeight() + getPaddingBottom()).setDuration(200);
		}
	}
}
