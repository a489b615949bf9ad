/*
 * Callback reporting a changed filter count and an up-or-down direction.
 */
package com.prirotia.listener;

public interface OnFilterChangedListener {

	void onFilterCountChanged(int count);

	void onDirectionChanged(boolean isUp);

}
