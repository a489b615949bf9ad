/*
 * Shows images full screen in a ViewPager. The intent supplies a JSON array string, where each
 * object has a url and an optional description, plus the index to open. Each page is a
 * GKImageViewerFragment for that url. On each page change, the indicator shows "position/total"
 * and the description view shows or hides that entry's text.
 */
package com.prirotia.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.ui.image.GKImageViewerFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 跳转到图片全屏显示的界面
 */
public class GKImageViewerPager extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final String IMAGE_URLS = "image_urls";
    public static final String IMAGE_INDEX = "image_index";
    /**
     * Stays null when the extra is not valid JSON; initDatas then returns before any adapter is
     * set.
     */
    private JSONArray mImageInfos;
    private View mBackBtn;
    private TextView mPagerDesc;
    private TextView mPagerIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_image_viewer_pager);
        initViews();
        initDatas();
    }

    private void initViews() {
        mBackBtn = findViewById(R.id.back_btn);
        mPagerDesc = (TextView) findViewById(R.id.pager_desc);
        mPagerIndicator = (TextView) findViewById(R.id.pager_indicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        // Lets a long description scroll inside its own text view.
        mPagerDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        mBackBtn.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOnClickListener(this);
    }

    private void initDatas() {
        final String urls = getIntent().getStringExtra(IMAGE_URLS);
        // Defaults to the first image when no index is given.
        final int index = getIntent().getIntExtra(IMAGE_INDEX, 0);
        try {
            mImageInfos = new JSONArray(urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing or empty list leaves the pager without an adapter, so nothing is shown.
        if (mImageInfos == null || mImageInfos.length() == 0) {
            return;
        }
        mViewAdapter = new ViewerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewAdapter);
        mViewPager.setCurrentItem(index);
        // Called directly because the pager does not report a page selection when the start index
        // is already current, for example index 0; this fills the indicator and description for
        // the first page shown.
        onPageSelected(index);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Uses the image zoom-out animation for every exit, including the back button in the
        // layout.
        overridePendingTransition(0, R.anim.image_zoom_out);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, the first of five images shows "1/5".
        mPagerIndicator.setText(String.format("%d/%d", position + 1, mImageInfos.length()));
        String desc = mImageInfos.optJSONObject(position).optString("description");
        // An empty description or the literal string "null" hides the description view.
        if (!TextUtils.isEmpty(desc) && !"null".equals(desc)) {
            mPagerDesc.setText(desc);
            mPagerDesc.setVisibility(View.VISIBLE);
        } else {
            mPagerDesc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private class ViewerAdapter extends FragmentPagerAdapter {
        public ViewerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its entry's url field; an entry without one gives an empty
            // string.
            return GKImageViewerFragment.newInstance(mImageInfos.optJSONObject(position).optString("url"));
        }

        @Override
        public int getCount() {
            // Guards against the case where parsing failed and the list is still null.
            return mImageInfos == null ? 0 : mImageInfos.length();
        }
    }
}
