package com.prirotia.view;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
    /**
     * As a page change listener itself, an implementation gets the pager's events. It passes them
     * on to any listener set below.
     */
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);

    /**
     * <p>Set a page change listener which will receive forwarded events.</p>
     *
     * @param listener listener to set
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    /**
     * <p>Notify the indicator that the fragment list has changed.</p>
     */
    void notifyDataSetChanged();
}
