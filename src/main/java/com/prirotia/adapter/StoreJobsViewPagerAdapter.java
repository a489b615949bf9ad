/*
 * Feeds a ViewPager one Fragment per page from a list that can be replaced.
 * FragmentStatePagerAdapter saves and destroys pages that move off screen.
 */
package com.prirotia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位页（门店详情）和申请页（我的申请）的 ViewPager 适配器，每页一个 Fragment
 */
public class StoreJobsViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> mFragments;

	/** fragments 可以为 null，之后由 setFragments 给出 */
	public StoreJobsViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Using an empty list in place of null keeps getCount at 0 until setFragments.
		mFragments = fragments == null ? new ArrayList<Fragment>() : fragments;
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		mFragments = fragments;
		// Together with POSITION_NONE from getItemPosition, this drops every current page, so even
		// indices that existed before show the new fragments.
		notifyDataSetChanged();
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
	public int getItemPosition(Object object) {
		// setFragments 换了列表后，全部页面重新取 Fragment
		return POSITION_NONE;
	}
}
