/*
 * Fades pages as they scroll. A page moving left is held in place while it fades, and a page
 * coming in from the right fades in as it slides.
 */
package com.prirotia.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * <h1>海报动画</h1>
 */
public class PosterTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		// 页面宽度
		int pageW = view.getWidth();
		
		if (position < 0) {
			float alpha = Math.max(1 + position, 0);
			// Cancels ViewPager's own offset, so at -0.25 the page shifts back a quarter width and
			// keeps alpha 0.75.
			float x = -position * pageW;
			
			view.setTranslationX(x);
			view.setAlpha(alpha);
		} else if(position == 0) {
			// 初始化原状态
			view.setTranslationX(0);
			view.setAlpha(1f);
		} else {
			// At position 0.3 the alpha is 0.7, and there is no extra translation.
			float alpha = Math.min(1 - position, 1);
			float x = 0;
			
			view.setTranslationX(x);
			view.setAlpha(alpha);
		}

	}

}
