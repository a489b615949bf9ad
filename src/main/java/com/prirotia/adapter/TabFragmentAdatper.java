/*
 * Pages through a fixed list of fragments with matching tab titles. FragmentPagerAdapter keeps
 * each fragment once it is created and only detaches its view when it goes off screen.
 */
package com.prirotia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 分页：第 i 页是 fragments[i]，标题是 titles[i]
 */
public class TabFragmentAdatper extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public TabFragmentAdatper(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as fragments, or this throws
        // IndexOutOfBoundsException for the extra pages.
        return mTitles.get(position);
    }
}
