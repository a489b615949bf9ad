/*
 * Shows a full-screen ad poster that closes by itself after five seconds. The poster image is
 * loaded from the URL extra. Tapping the background or the skip button closes it, while tapping
 * the image records a click and opens GKAdPosterDetailPager with the target URL. Every close path
 * ends in onBackPressed's finish and scale-out animation, and onDestroy stops the timer.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.app.Constants;
import com.prirotia.utils.GKStatistic;
import com.prirotia.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 海报页面视窗
 * 
 *
 */
public class GKAdPosterPager extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in initDatas: the ad id for click statistics, the image URL, and the
	 * page opened on tap.
	 */
	public static final String PARAM_AD_ID = "param_ad_id";
	public static final String PARAM_POSTER_URL = "param_ad_poster_url";
	public static final String PARAM_TARGET_URL = "param_ad_target_url";

	private View mRootView;
	private View mSkipBtn;
	private ImageView mPosterImg;

	private String mADId;
	private String mTargetUrl;
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gk_ad_poster_pager);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
		initDatas();
	}

	private void initViews() {
		mRootView = (View) findViewById(R.id.root_view);
		mSkipBtn = (View) findViewById(R.id.skip_btn);
		mPosterImg = (ImageView) findViewById(R.id.poster_img);
		mRootView.setOnClickListener(this);
		mSkipBtn.setOnClickListener(this);
		mPosterImg.setOnClickListener(this);
	}

	private void initDatas() {
		mADId = getIntent().getStringExtra(PARAM_AD_ID);
		mTargetUrl = getIntent().getStringExtra(PARAM_TARGET_URL);
		String posterUrl = getIntent().getStringExtra(PARAM_POSTER_URL);
		// 网络加载图片
		ImageLoader.getInstance().displayImage(posterUrl, mPosterImg,
				ImageUtils.getDefaultOptionsBuilder().build());
		// Counts down 5000 ms in 1000 ms ticks. The ticks are ignored, and onFinish closes the
		// poster the same way the skip button does.
		mTimer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				onBackPressed();
			}
		};

		mTimer.start();
	}

	@Override
	public void onClick(View v) {
		// A tap on the image is consumed by the image's own listener, so only taps outside it
		// reach the root view and close the poster.
		if (v == mSkipBtn || v == mRootView) {
			onBackPressed();
		} else if (v == mPosterImg) {
			// 统计点击数
			GKStatistic.notifyAD(mADId, Constants.AD.TYPE_MAP_POSTER);
			Intent posterIntent = new Intent(GKAdPosterPager.this, GKAdPosterDetailPager.class);
			posterIntent.putExtra(GKAdPosterDetailPager.PARAM_POSTER_URL, mTargetUrl);
			startActivity(posterIntent);
			// Finishing here keeps Back on the detail page from returning to the poster.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// No enter animation; the closing screen plays poster_scale_out.
		overridePendingTransition(0, R.anim.poster_scale_out);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onFinish from calling onBackPressed again after the activity has
		// already closed some other way.
		mTimer.cancel();
		super.onDestroy();
	}
}
