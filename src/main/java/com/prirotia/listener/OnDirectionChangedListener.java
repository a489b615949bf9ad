/*
 * Callback telling a listener whether a direction is now reversed.
 */
package com.prirotia.listener;

public interface OnDirectionChangedListener {

	void onDirectionChanged(boolean isReversal);

}
