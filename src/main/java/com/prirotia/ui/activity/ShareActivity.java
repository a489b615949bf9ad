/*
 * A full-screen sheet that lets the user pick a share target and reports the choice through the
 * activity result. Close returns RESULT_CANCELED. Each share button returns RESULT_OK with
 * "job_share_type" set to 100 or 101. Back presses are ignored, so only these buttons leave the
 * screen.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code 255, exposed for callers that start this activity for a result.
     */
    public static final int SHARE_REQUES_CODE = 0xff;

    private View mCloseBtn, mWxShareBtn, mWxShareCircleBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_wx_share_pager);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initViews();
    }

    private void initViews() {
        mCloseBtn = findViewById(R.id.close_btn);
        mWxShareBtn = findViewById(R.id.share_wx_btn);
        mWxShareCircleBtn = findViewById(R.id.share_wx_circle_btn);
        mCloseBtn.setOnClickListener(this);
        mWxShareBtn.setOnClickListener(this);
        mWxShareCircleBtn.setOnClickListener(this);
    }

    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
        } else if (v == mWxShareBtn) {
            Intent shareIntent = new Intent();
            shareIntent.putExtra("job_share_type", 100);
            setResult(RESULT_OK, shareIntent);
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
        } else if (v == mWxShareCircleBtn) {
            Intent shareIntent = new Intent();
            shareIntent.putExtra("job_share_type", 101);
            setResult(RESULT_OK, shareIntent);
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
        }
    }
}
