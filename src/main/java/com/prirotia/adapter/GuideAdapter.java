/*
 * Guide pager that loops: with two or more pages it reports Integer.MAX_VALUE pages and maps each
 * position back onto the list. getRealCount gives the true count for the page indicator.
 */
package com.prirotia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirotia.ui.fragment.GKGuideFragment;
import com.gikoo5lib.widget.viewpager.LoopPageIndicator;

import java.util.List;

public class GuideAdapter extends FragmentPagerAdapter implements LoopPageIndicator {

    private List<Integer> mDataList;

    public GuideAdapter(FragmentManager fm, List<Integer> pDataList) {
        super(fm);
        mDataList = pDataList;
    }

    @Override
    public int getCount() {
        return getRealCount()<=1?getRealCount():Integer.MAX_VALUE;
    }

    @Override
    public int getRealCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Example: with 3 pages, position 7 shows entry 7 % 3 = 1.
        return GKGuideFragment.newInstance(mDataList.get(position % getRealCount()), false);
    }


}
