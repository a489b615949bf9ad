/*
 * Stacks cards, one GKPositionCardView per JSON item, in a FrameLayout where the last child is the
 * front card, and animates them into a fanned pile. setDatas builds the pile from the first three
 * items at most. nextCard slides the front card off the bottom and slips the next waiting card in
 * at the back. preCard drops the back card and puts the previous one in front. Each change ends in
 * rankViews, which restacks every child by its index, and isFlipEnable reads false while a change
 * is in progress.
 */
package com.prirotia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.hyphenate.easeui.utils.GKUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 卡片切换容器
 */
public class GKCardContainer extends FrameLayout {
	
	private static final String TAG = GKCardContainer.class.getSimpleName();
	
	/**
	 * At most this many cards are children at once, and each step back in the pile shrinks a card
	 * by DEFAULT_SCALE, or 6%.
	 */
	private static final int DEFAULT_COUNT = 3;
	private static final float DEFAULT_SCALE = 0.06f;
	
	/**
	 * Data position of the front card. preCard wraps it into range, and nextCard increments it.
	 */
	private int mViewIndex;
	private int mVisiableCount = DEFAULT_COUNT;
	private DisplayMetrics mDisplayMetrics;
	
	/**
	 * One view per data position, keyed 0 to n-1, reused as cards leave and rejoin the pile.
	 */
	private SparseArray<View> mViewCaches = new SparseArray<View>();
	protected List<JSONObject> mDataList;
	
	private int mItemOffset;
	private int mViewOffset;
	
	private boolean isFlipEnable = true;
	private boolean isAdded = false;
	
	public GKCardContainer(Context context) {
		super(context);
		init();
	}
	
	public GKCardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public GKCardContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mDisplayMetrics = getContext().getResources().getDisplayMetrics();
		// The vertical step between stacked cards is half of 6% of the screen width, so 1080 px
		// gives 32 px.
		mItemOffset = (int) (mDisplayMetrics.widthPixels * DEFAULT_SCALE / 2);
		// Resting translation of the pile, the screen height less 270 dp. setViewOffset replaces
		// it, and the new value takes effect at the next rankViews.
		mViewOffset = (int) (mDisplayMetrics.heightPixels - GKUtils.dp2px(getContext(), 270));
	}
	
	public void setViewOffset(int offset) {
		mViewOffset = offset;
	}
	
	private void clearViews() {
		// Relies on the cache keys being 0 to size-1, which setDatas keeps.
		for (int i = 0; i < mViewCaches.size(); i++) {
			removeView(mViewCaches.get(i));
		}
	}
	
	public void setDatas(List<JSONObject> dataList) {
		mDataList = dataList;
		
		if (mDataList == null || mDataList.isEmpty()) {
			clearViews();
			isAdded = false;
			return;
		}
		
		// A change in item count throws the pile away and rebuilds it. The same count only
		// refreshes card contents below.
		if (mDataList.size() != mViewCaches.size()) {
			clearViews();
			isAdded = false;
		}
		
		if (!isAdded) {
			mViewCaches.clear();
			for (int i = 0; i < mDataList.size(); i++) {
				mViewCaches.put(i, new GKPositionCardView(getContext()));
			}
			mVisiableCount = Math.min(DEFAULT_COUNT, mDataList.size());
			// Added in reverse so item 0 ends as the last child, the front card. Each starts
			// off-screen at scale 0, and rankViews animates it into place.
			for (int i = mVisiableCount - 1; i >= 0; i--) {
				View view = obtainView(i, true);
				addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			
			rankViews();
			mViewIndex = 0;
			isAdded = true;
			
			// Flipping needs at least two cards, also when a single card came before.
			isFlipEnable = mVisiableCount > 1;
		}
		
		// Runs on every call, so new data with an unchanged count updates the cards in place
		// without moving them.
		for (int i = 0; i < mDataList.size(); i++) {
			GKPositionCardView card = (GKPositionCardView) mViewCaches.get(i);
			card.updateInfo(mDataList.get(i));
		}
	}
	
	/**
	 * Shares its lock with nextCard's end-of-animation block, which also changes the children.
	 */
	private synchronized View obtainView(int position, boolean isNext) {
		View view = mViewCaches.get(position);
		if (view == null) {
			view = new GKPositionCardView(getContext());
			mViewCaches.put(position, view);
		}
		
		// Pivot at the top centre, so a scaled card keeps its top edge where its translation puts
		// it.
		view.setPivotY(0);
		view.setPivotX(mDisplayMetrics.widthPixels / 2);
		
		if (isNext) {
			view.setScaleX(0);
			view.setScaleY(0);
		} else {
			view.setScaleX(1);
			view.setScaleY(1);
		}
		// Every obtained card starts a full screen height down. A card that is already a child is
		// detached so it can be re-added at a new index.
		view.setTranslationY(mDisplayMetrics.heightPixels);
		
		if (view.getParent() != null) {
			removeView(view);
		}
		
		return view;
	}
	
	/***
	 * <b>功能描述：</b> 向前切换一页
	 */
	public void preCard() {
		// Flipping is locked only for this synchronous step, and the restacking animations keep
		// running after it reads true again.
		isFlipEnable = false;
		// 回收底部的卡片
		removeView(getChildAt(0));
		
		// Wraps backward: with 5 cards, index 0 becomes 4. The card at child 0 is dropped and the
		// previous card goes on top.
		mViewIndex = (--mViewIndex + mViewCaches.size()) % mViewCaches.size();
		
		// The previous card enters at full scale from below the screen and is added last, which
		// makes it the front card.
		View preView = obtainView(mViewIndex, false);
		addView(preView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		rankViews();
		isFlipEnable = true;
	}
	
	/**
	 * <b>功能描述：</b> 向后切换
	 */
	public void nextCard() {
		// Stays false through the 300 ms slide and until the new back card is in place.
		isFlipEnable = false;
		
		// 回收顶部并复用
		final int count = getChildCount();
		final View view = getChildAt(count - 1);
		PropertyValuesHolder transYVH = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, mDisplayMetrics.heightPixels);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, transYVH);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(300);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				synchronized (GKCardContainer.this) {
					removeView(view);
					
					// The card mVisiableCount ahead. With index 0, 3 visible and 5 cards, this is
					// card 3. It is inserted at child 0, under the stack, as the next card waiting.
					final View view = obtainView((mViewIndex + mVisiableCount) % mViewCaches.size(), true);
					addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					
					rankViews();
					// Advanced after the new back card was chosen, because that choice counts
					// mVisiableCount from the old front card.
					mViewIndex++;
					isFlipEnable = true;
				}
			}
		});
		anim.start();
	}
	
	/***
	 * <b>功能描述：</b> 排列卡片
	 */
	public void rankViews() {
		// Every child is placed, child 0 at the back too. With 3 visible, child 1 gets scale 0.88
		// (1 - 2 * 0.06), 2 item offsets up, and a mask alpha of 25.
		int count = getChildCount();
		// With 3 visible, front child 2 ends at scale 0.94, one item offset above mViewOffset,
		// with mask alpha 12 (255 × 0.05, truncated). setActive marks only this front card.
		for (int i = 0; i < count; i++) {
			GKPositionCardView item = (GKPositionCardView) getChildAt(i);
			item.setActive(i == count - 1);
			float toTrans = mViewOffset - (mVisiableCount - i) * mItemOffset;
			float toScale = 1 - (mVisiableCount - i) * DEFAULT_SCALE;
			
			// ObjectAnimator drives the card's maskAlpha by name through a setMaskAlpha(int)
			// setter.
			PropertyValuesHolder alphaVH = PropertyValuesHolder.ofInt("maskAlpha", (int) (255 * 0.05f * (mVisiableCount - i)));
			PropertyValuesHolder scaleXVH = PropertyValuesHolder.ofFloat(View.SCALE_X, toScale);
			PropertyValuesHolder scaleYVH = PropertyValuesHolder.ofFloat(View.SCALE_Y, toScale);
			PropertyValuesHolder transYVH = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, toTrans);
			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(item, alphaVH, scaleXVH, scaleYVH, transYVH);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(300);
			anim.start();
		}
	}
	
	/***
	 * <b>功能描述：</b> 显示前置卡片
	 */
	public void showCard(final OnActionCallback callback) {
		// Slides the front card to the container's top over 500 ms. The callback fires as soon as
		// the slide starts, not when it ends.
		final View target = getChildAt(getChildCount() - 1);
		PropertyValuesHolder transYVH = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target, transYVH);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(500);
		anim.start();
		
		if (null != callback)	callback.onAction();
	}
	
	/***
	 * <b>功能描述：</b> 关闭当前卡片，返回所有卡片状态
	 */
	public void closeCard(final OnActionCallback callback) {
		// Restacking moves the shown card back to its pile position, and the callback again runs
		// without waiting for the 300 ms animations.
		rankViews();
		
		if (null != callback)	callback.onAction();
	}
	
	/***
	 * <b>功能描述：</b> 获取当前卡片
	 */
	public View getShowItem() {
		// Null when the pile is empty.
		final View target = getChildAt(getChildCount() - 1);
		return target;
	}
	
	/***
	 * <b>功能描述：</b> 是否允许翻转
	 */
	public boolean isFlipEnable() {
		return isFlipEnable;
	}
	
	/**
	 * @description 动作完成回调
	 * @className: OnActionCallback
	 */
	public interface OnActionCallback {
		public void onAction();
	}
}
