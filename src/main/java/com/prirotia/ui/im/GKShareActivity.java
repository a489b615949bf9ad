/*
 * Full-screen picker that lets the user choose a share target and sends the choice back to the
 * activity that started it. onCreate reads intent flags that decide whether the QQ and Weibo
 * buttons, the cover poster and the tip are shown. A click on a platform button puts an Intent
 * carrying the SHARE_MEDIA value ("share_type") and one of the SHARE_* codes ("share_code") into
 * setResult(RESULT_OK), then closes with a slide-out animation. A tap on the background or the
 * back button closes with a "cancelled" toast and never calls setResult. The cover poster URL
 * comes from preferences when it is cached there; otherwise it is fetched once and cached, under a
 * request tag that onDestroy cancels.
 */
package com.prirotia.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.GKPreferences;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class GKShareActivity extends FragmentActivity implements View.OnClickListener {

    public static final String PARAM_IS_FROM_IM = "param_is_from_im";
    public static final String PARAM_COVER_RES = "param_cover_res";
    public static final String PARAM_IS_SHOW_TIP = "param_is_show_tip";
    public static final String PARAM_IS_SHOW_COVER = "is_show_cover";
    public static final int REQUEST_CODE = 111;
    /**
     * The codes 100 to 103 come back to the caller as the "share_code" extra next to the matching
     * SHARE_MEDIA value, for example SHARE_QQ (103) with SHARE_MEDIA.QQ.
     */
    public static final int SHARE_WX = 100;
    public static final int SHARE_WX_CIRCLE = 101;
    public static final int SHARE_SINA = 102;
    public static final int SHARE_QQ = 103;

    private View mWxSharell;
    private View mWxShareCirclell;
    private View mSinaSharell;
    private View mQQSharell;
    private View mBlackView;
    private RelativeLayout mTipLayout;
    private ImageView mPositionPoster;
    private boolean isFromIM;
    private String mCoverRes;
    private boolean isShowTip;
    /**
     * A static reference to the most recently created instance, set in onCreate and not cleared in
     * onDestroy.
     */
    public static Activity mCotext;
    private boolean isShowCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCotext = this;
        setContentView(R.layout.gk_wx_share_pager);
        // Forces the window to fill the screen whatever size the layout or theme would otherwise
        // give it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        isShowCover = getIntent().getBooleanExtra(PARAM_IS_SHOW_COVER, false);
        isFromIM = getIntent().getBooleanExtra(PARAM_IS_FROM_IM, false);
        mCoverRes = getIntent().getStringExtra(PARAM_COVER_RES);
        // The tip defaults to visible when the extra is absent, while the cover and the IM flag
        // default to false.
        isShowTip = getIntent().getBooleanExtra(PARAM_IS_SHOW_TIP, true);
        initViews();
    }

    private void initViews() {
        mTipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
        mPositionPoster = (ImageView) findViewById(R.id.img_position_poster);
        mWxSharell = findViewById(R.id.share_wx_ll);
        mWxShareCirclell = findViewById(R.id.share_wx_cycle_ll);
        mQQSharell = findViewById(R.id.share_qq_ll);
        mSinaSharell = findViewById(R.id.share_sina_ll);
        mBlackView = findViewById(R.id.black_bg);
        // 如果来自IM，隐藏QQ和新浪微博分享
        if (isFromIM) {
            // Setting these views to GONE also makes them unclickable, so the listeners attached
            // below never fire for them in IM mode.
            mQQSharell.setVisibility(View.GONE);
            mSinaSharell.setVisibility(View.GONE);
        }
        mWxSharell.setOnClickListener(this);
        mWxShareCirclell.setOnClickListener(this);
        mQQSharell.setOnClickListener(this);
        mSinaSharell.setOnClickListener(this);
        mBlackView.setOnClickListener(this);
        // The poster appears only when the flag is set and mCoverRes is non-empty; mCoverRes
        // serves both as the preference key and as the JSON field name in loadImage.
        if (isShowCover && !TextUtils.isEmpty(mCoverRes)) {
            loadImage(mCoverRes);
            mPositionPoster.setVisibility(View.VISIBLE);
        } else {
            mPositionPoster.setVisibility(View.GONE);
        }
        if (isShowTip) {
            mTipLayout.setVisibility(View.VISIBLE);
        } else {
            mTipLayout.setVisibility(View.GONE);
        }
    }

    private void loadImage(final String type) {
        // A cached URL skips the network request entirely, and an empty string counts as not
        // cached.
        String img_url = GKPreferences.getString(type, "");
        if (!TextUtils.isEmpty(img_url)) {
            EaseUserUtils.setUserAvatar(GKShareActivity.this,
                    mPositionPoster, img_url, 0);
        } else {
            GKHttpApi.getInstance().get(this, GKApi.GET_SHARE_RULE_PIC,
                    "GET_SHARE_RULE_PIC", new OnJsonHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (response != null) {
                                // The response is expected to look like {"detail": {"<type>":
                                // "<url>"}}; without "detail" nothing is drawn or cached.
                                JSONObject result = response.optJSONObject("detail");
                                if (result != null) {
                                    // optString returns "" when the field is missing, so "" is
                                    // what gets stored; because loadImage treats "" as not cached,
                                    // the next open fetches again.
                                    String url = result.optString(type);
                                    EaseUserUtils.setUserAvatar(GKShareActivity.this,
                                            mPositionPoster, url, 0);
                                    GKPreferences.putString(type, url);
                                }
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error, boolean isTokenExpired) {
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a cover request still in flight so its callback does not run against this
        // destroyed activity's views.
        GKHttpApi.getInstance().cancelAll("GET_SHARE_RULE_PIC");
        super.onDestroy();
    }

    private void closePager() {
        finish();
        // 0 means no enter animation for the screen underneath, and the exit plays
        // translate_bottom_out.
        overridePendingTransition(0, R.anim.translate_bottom_out);
    }

    @Override
    public void onClick(View v) {
        if (v == mWxSharell) {
            // 分享微信好友
            doShare(SHARE_MEDIA.WEIXIN, SHARE_WX);
        } else if (v == mWxShareCirclell) {
            // 分享微信朋友圈
            doShare(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_WX_CIRCLE);
        } else if (v == mSinaSharell) {
            // 分享新浪微博
            doShare(SHARE_MEDIA.SINA, SHARE_SINA);
        } else if (v == mQQSharell) {
            // 分享到QQ
            doShare(SHARE_MEDIA.QQ, SHARE_QQ);
        } else if (v == mBlackView) {
            // Closing without setResult leaves the result as RESULT_CANCELED with no data, which
            // is how the caller tells a cancel apart from a choice.
            Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as tapping the dark background: it shows a toast, sets no result
        // and plays the slide-out animation.
        Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(0, R.anim.translate_bottom_out);
    }

    private void doShare(SHARE_MEDIA type, int code) {
        Intent data = new Intent();
        data.putExtra("share_type", type);
        data.putExtra("share_code", code);
        // setResult has to come before finish() inside closePager, because a result set after
        // finishing is not delivered to the caller.
        setResult(Activity.RESULT_OK, data);
        closePager();
    }
}
