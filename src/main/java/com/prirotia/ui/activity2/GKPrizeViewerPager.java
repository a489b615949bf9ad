/*
 * Shows one prize passed in as a JSON string extra and lets the user share it. initData parses the
 * PARAM_PRIZE_INFO extra into mPrizeInfo, then fills in the amount and the upper-cased redemption
 * code. doShare reads that same object, plus the real name kept in GKPreferences, to build a share
 * title, a share text and a link whose query carries URL-encoded fields. Tapping the close button
 * or the full-screen root view finishes the activity, while taps on the prize card are consumed
 * and do nothing.
 */
package com.prirotia.ui.activity2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GKPrizeViewerPager extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key whose value is parsed as a JSON object; the fields read are amount,
     * prize_code, store_name, position_name, logo and position_id, and any that are missing come
     * back empty from optString.
     */
    public static final String PARAM_PRIZE_INFO = "param_prize_info";

    private View mCloseBtn;
    private View mShareBtn, mRootView;

    private TextView mMoneyTv, mCodeTv;

    /**
     * Stays null when parsing fails, and doShare then does nothing.
     */
    private JSONObject mPrizeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_prize_viewer_pager);
        // Widens the window to fill both directions, so mRootView spans the display and a tap
        // outside the card reaches it and closes the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initView();
        initData();
    }
    private void initView() {

        mRootView = findViewById(R.id.root_view);
        mCloseBtn = findViewById(R.id.close_btn);
        mShareBtn = findViewById(R.id.share_btn);
        mMoneyTv = (TextView) findViewById(R.id.prize_money);
        mCodeTv = (TextView) findViewById(R.id.prize_code);

        // content_layout and the two text views get listeners that onClick ignores; as clickable
        // views they take taps on the card, so those taps never reach mRootView and cannot close
        // the screen.
        findViewById(R.id.content_layout).setOnClickListener(this);
        mRootView.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mMoneyTv.setOnClickListener(this);
        mCodeTv.setOnClickListener(this);
    }


    private void initData() {
        String prizeInfo = getIntent().getStringExtra(PARAM_PRIZE_INFO);

        // For prize_code "ab12", the code line reads 兑奖码：AB12.
        try {
            mPrizeInfo = new JSONObject(prizeInfo);
            // 大数字
            mMoneyTv.setText(mPrizeInfo.optString("amount"));
            // 兑奖码
            mCodeTv.setText(String.format("兑奖码：%s", mPrizeInfo.optString("prize_code").toUpperCase()));

        } catch (JSONException e) {
            // On malformed JSON the text views keep their layout text and mPrizeInfo stays null.
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        if(GKUtils.isViolentClick()) {
            return;
        }

        if (v == mCloseBtn || v == mRootView) {
            finish();

        } else if (v == mShareBtn) {
            doShare();
        }

    }

    private void doShare() {

        // Title and content below are formatted from the raw values. Only the link gets the
        // URL-encoded versions made after them, so a space in the name shows as-is in the title
        // but becomes + in the query.
        if (mPrizeInfo != null) {
            /* 用户姓名 */
            String name = GKPreferences.getString("real_name", "");
            /* 公司名称 */
            String companyName = mPrizeInfo.optString("store_name");
            /* 职位 */
            String positionName = mPrizeInfo.optString("position_name");
            /* 红包价值 */
            double money = mPrizeInfo.optDouble("amount");
            /* 公司Logo */
            String companyLogo = mPrizeInfo.optString("logo");
            /* 职位ID */
            String positionId = mPrizeInfo.optString("position_id");

            //分享标题
            String title = String.format("您的好友【%s】在【%s】找到工作啦！", name, companyName);
            //分享图标
            UMImage shareLogo = new UMImage(THIS, R.drawable.ic_prize_share);
            // 分享内容
            String content = String.format("TA找到了【%s】的工作，还没上班就领到了开工红包，快来看看吧", positionName);
            // 链接里的参数值按 URL 编码
            try {
                // Each value is encoded as UTF-8 before it goes into the query, so characters such
                // as & or = cannot break the parameter list.
                name = URLEncoder.encode(name, "UTF-8");
                companyName = URLEncoder.encode(companyName, "UTF-8");
                positionName = URLEncoder.encode(positionName, "UTF-8");
                companyLogo = URLEncoder.encode(companyLogo, "UTF-8");
                positionId = URLEncoder.encode(positionId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //点击分享图标跳转的链接
            String targetUrl = String.format("http://jobs.example/wechat/poster-lottery.html?name=%s&companyName=%s&positionName=%s&money=%f&companyLogo=%s&position=%s", name, companyName, positionName, money, companyLogo,positionId);


            // The link formats money with %f, so an amount of 8.5 is sent as 8.500000, and a
            // missing amount, which optDouble gives as NaN, is sent as NaN.
            ShareUtils.share(THIS, 101, title, shareLogo, content, targetUrl, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    // The toast appears only when eCode is 200; other codes and onStart give no
                    // feedback.
                    if (eCode == 200) {
                        Toast.makeText(GKPrizeViewerPager.this, "分享成功，关注“招聘助手”，发送兑奖码，我们会在1-3个工作日之内将红包发到您的微信钱包", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
}
