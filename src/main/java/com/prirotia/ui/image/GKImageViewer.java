/*
 * Shows a full-screen, swipeable gallery of images passed in through the launching intent as a
 * JSON array string, starting at a given index. The array is parsed once into mImageInfo, which is
 * the only data source for both the page adapter (one fragment per entry, built from its "url")
 * and the page listener (counter text and "description"). The views must be bound before the data
 * is read, because initDatas ends by calling onPageSelected, which writes to those views. Leaving
 * closes the activity with a zoom-out exit animation.
 */
package com.prirotia.ui.image;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.prirotia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GKImageViewer extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Holds the most recently created viewer; onDestroy clears it only if it still points at the
     * instance being destroyed, so a newer viewer is not cleared by an older one.
     */
    public static Activity mCotext = null;
    /**
     * Intent extra key for a JSON array string whose entries carry "url" and optional
     * "description".
     */
    public static final String IMAGE_INFO = "image_info";
    /**
     * Intent extra key for the starting page; defaults to 0 when absent.
     */
    public static final String IMAGE_INDEX = "image_index";

    private View mBackBtn;
    private TextView mPagerDesc;
    private TextView mPagerIndicator;
    private ViewPager mViewPager;
    private ViewerAdapter mViewAdapter;

    private JSONArray mImageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCotext = this;
        setContentView(R.layout.gk_image_viewer);
        initViews();
        initDatas();
    }

    private void initViews() {
        mBackBtn = findViewById(R.id.back_btn);

        mPagerDesc = findViewById(R.id.pager_desc);
        mPagerIndicator = findViewById(R.id.pager_indicator);
        mViewPager = findViewById(R.id.view_pager);

        mPagerDesc.setMovementMethod(ScrollingMovementMethod.getInstance());

        mBackBtn.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOnClickListener(this);
    }

    /**
     * If the extra is missing, unparsable or an empty array, the method returns before an adapter
     * is set, so the pager stays empty and the counter is never filled.
     */
    private void initDatas() {
        String imageInfo = getIntent().getStringExtra(IMAGE_INFO);
        int imageIndex = getIntent().getIntExtra(IMAGE_INDEX, 0);
        try {
            mImageInfo = new JSONArray(imageInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mImageInfo == null || mImageInfo.length() == 0) {
            return;
        }

        mViewAdapter = new ViewerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewAdapter);
        mViewPager.setCurrentItem(imageIndex);
        // Called directly so the counter and description show for the starting page without
        // relying on the pager's listener firing for the initial item.
        onPageSelected(imageIndex);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 as the enter animation means no animation for the screen underneath; only this
        // screen zooms out.
        overridePendingTransition(0, R.anim.image_zoom_out);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The counter is one-based: position 0 of a five-entry array shows "1/5".
        mPagerIndicator.setText(String.format("%d/%d", position + 1, mImageInfo.length()));
        JSONObject json = mImageInfo.optJSONObject(position);
        String desc = json.optString("description");
        // The literal text "null" is treated like an empty description, and the description view
        // is hidden.
        if (TextUtils.isEmpty(desc) || "null".equals(desc)) {
            mPagerDesc.setVisibility(View.GONE);
        } else {
            mPagerDesc.setText(desc);
            mPagerDesc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button reacts; clicks on any other view, including the pager, do nothing
        // here.
        if (v == mBackBtn) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCotext == this) {
            mCotext = null;
        }
        super.onDestroy();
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
            // Each page gets a new fragment holding just that entry's "url".
            return GKImageViewerFragment.newInstance(mImageInfo.optJSONObject(position).optString("url"));
        }

        @Override
        public int getCount() {
            // Returns 0 while the array is unset, so the pager shows no pages.
            return mImageInfo == null ? 0 : mImageInfo.length();
        }
    }
}
