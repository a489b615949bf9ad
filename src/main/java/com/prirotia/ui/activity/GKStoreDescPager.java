/*
 * Shows a brand's description text and a cover image, both taken from the launching intent's
 * extras. A non-empty brand_images value is cropped to fill the cover. Otherwise brand_logo is
 * shown centred, and once it loads ImageUtils.getMainColor of the bitmap becomes the background of
 * layout_brand, so the logo sits on a matching colour. The back button and the system back key
 * leave with the same animation.
 */
package com.prirotia.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GKStoreDescPager extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = GKStoreDescPager.class.getSimpleName();

    private View mBackBtn;
    private ImageView mBrandCover;
    private TextView mBrandName;
    private TextView mBrandAbout;

    private DisplayImageOptions mDisplayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_store_desc_pager);

        mDisplayOptions = ImageUtils.getDefaultOptionsBuilder().build();

        initViews();
        initDatas();
    }

    private void initViews() {
        mBackBtn = findViewById(R.id.store_back_btn);
        mBackBtn.setOnClickListener(this);

        mBrandCover = (ImageView) findViewById(R.id.brand_cover);
        mBrandAbout = (TextView) findViewById(R.id.brand_about);
    }

    private void initDatas() {
        String brandAbout = getIntent().getStringExtra("brand_about");
        mBrandAbout.setText(brandAbout);

        String brandImage = getIntent().getStringExtra("brand_images");
        String brandLogo = getIntent().getStringExtra("brand_logo");
        // TextUtils.isEmpty treats both a missing extra and an empty string as no image, which
        // picks the logo.
        if (TextUtils.isEmpty(brandImage)) {
            mBrandCover.setScaleType(ImageView.ScaleType.CENTER);
            showCover(brandLogo, true);
        } else {
            mBrandCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            showCover(brandImage, false);
        }
    }

    /**
     * isLogo is final so the listener can read it to decide whether to recolour.
     */
    private void showCover(String url, final boolean isLogo) {
        ImageLoader.getInstance().displayImage(url, mBrandCover,
                mDisplayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only the logo path recolours, and only when a bitmap arrived. A failed
                        // or cancelled load leaves the background as it was.
                        if (isLogo && loadedImage != null)
                            findViewById(R.id.layout_brand).setBackgroundColor(ImageUtils.getMainColor(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * Uses a zoom-in and slide-right exit instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.zoom_full_in, R.anim.translate_right_out);
    }

    @Override
    public void onClick(View v) {
        // Routes through onBackPressed so both exits share the same animation.
        if (v == mBackBtn) {
            onBackPressed();
        }
    }
}
