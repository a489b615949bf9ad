/*
 * Fills a ViewFlipper from a BaseAdapter, building one view per item, and flips through them
 * automatically only when there are two or more.
 */
package com.prirotia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ViewFlipper;

/***
 * 自定义ViewFlipper
 */
public class GKViewFlipper extends ViewFlipper {
	
	private BaseAdapter mAdapter;

	public GKViewFlipper(Context context) {
		super(context);
	}
	
	public GKViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		// Building is deferred to the view's message queue, so it runs after the current call
		// returns.
		post(new Runnable() {
			@Override
            public void run() {
				resetView();
			}
		});
	}

	public void resetView() {
		// Every call discards all children and rebuilds them without recycled views.
		removeAllViews();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, this);
			addView(view);
		}
		
		// The override below skips starting when there is a single child, and the check after it
		// is a second guard.
		startFlipping();
		setDisplayedChild(0);
		if (mAdapter.getCount() <= 1) {
			stopFlipping();
		}
	}

	@Override
	public void startFlipping() {
		if (getChildCount() > 1) {
			super.startFlipping();
		}
	}
}
