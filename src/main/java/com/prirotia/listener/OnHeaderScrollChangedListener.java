package com.prirotia.listener;

/**
 * 监听HeaderView滚动监听回调
 * 
 *
 */
public interface OnHeaderScrollChangedListener {

	/**
	 * HeaderView滑动执行回调接口
	 * 
	 * @param scrollPercent
	 *            滚动进度
	 */
	public void onHeaderScrollChanged(float scrollPercent);

}
