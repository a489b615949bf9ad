/*
 * Shows the first-run guide: a ViewPager with one GKGuideFragment for each guide image, and only
 * the last page is flagged as final.
 */
package com.prirotia.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.ui.fragment.GKGuideFragment;

public class GKGuidePager extends BaseActivity {

    private ViewPager mViewPager;
    private GuideAdatper mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_guide_pager);
        initViews();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 10 exceeds the three pages, so every guide page stays created while swiping.
        mViewPager.setOffscreenPageLimit(10);
        mAdapter = new GuideAdatper(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    private static class GuideAdatper extends FragmentPagerAdapter {
        /**
         * Page order and page count both come from this array; adding an image adds a page, and
         * the final flag moves to it.
         */
        public static final int[] IMG_RES = new int[]{
                R.drawable.img_guide_01,
                R.drawable.img_guide_02,
                R.drawable.img_guide_03
        };

        public GuideAdatper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return IMG_RES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // For example, with three images only position 2 gets true.
            return GKGuideFragment.newInstance(IMG_RES[position], position == IMG_RES.length - 1);
        }
    }
}
