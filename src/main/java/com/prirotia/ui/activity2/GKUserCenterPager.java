/*
 * User center screen: a header with the avatar and name taken from GKPreferences, a two-tab pager
 * for messages and collected stores, and a red badge over the first tab for the message count. The
 * count starts from the message_count intent extra and then follows IMCountChangeEvent, while
 * UserInfoEvent reloads the header. Both events arrive through EventBus, which is registered once
 * the views exist and unregistered in onDestroy. Avatar, banner and close clicks open
 * GKUserInfoPager, open GKPrizeListPager, or leave the screen with a slide-down animation.
 */
package com.prirotia.ui.activity2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.adapter.TabFragmentAdatper;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.IMCountChangeEvent;
import com.prirotia.events.UserInfoEvent;
import com.prirotia.ui.fragment.GKIMListFragment;
import com.prirotia.ui.fragment.GKStoreListFragment2;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * 用户信息页面
 */
public class GKUserCenterPager extends BaseActivity implements View.OnClickListener {

    private AppBarLayout mAppBarLayout;
    private TabLayout mTabLayout;
    private ImageView mUserHeadImg;
    private TextView mUserName;
    private View mCloseBtn;

    private ViewPager mViewPager;

    private GKIMListFragment mUserIMFragment;
    private GKStoreListFragment2 mStoreListFragment;

    /**
     * Badge view created in initView; it gets its target, the first tab's view, only once initData
     * has built the tabs.
     */
    private BadgeView mMessageCount;

    private View mBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_user_center_pager);

        initView();
        initData();

        // Registered after initView and initData, so neither event handler can run before the
        // badge and header views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(GKUserCenterPager.this);
        super.onDestroy();
    }

    private void initView() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        mCloseBtn = findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);

        mUserHeadImg = (ImageView) findViewById(R.id.user_head_img);
        mUserHeadImg.setOnClickListener(this);
        mUserName = (TextView) findViewById(R.id.user_name);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        mBannerView = findViewById(R.id.banner_layout);
        mBannerView.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        // The badge is styled here, before any tab exists; attaching it to a tab has to wait until
        // setupWithViewPager has run.
        mMessageCount = new BadgeView(this);
        mMessageCount.setBadgeDot(BadgeView.DotType.LARGE, Color.RED);
        mMessageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        mMessageCount.setBadgeMargin(0, 16, 32, 0);
        mMessageCount.setBadgeGravity(Gravity.RIGHT);

        // Starts at 0 when the caller passes no message_count extra.
        mMessageCount.setBadgeCount(getIntent().getIntExtra("message_count", 0));
    }

    private void initData() {

        loadUserInfo();

        // Fragments and titles pair up by position: index 0 is the message list and index 1 is the
        // store list in collection mode.
        mUserIMFragment = new GKIMListFragment();
        mStoreListFragment = GKStoreListFragment2.newInstance(GKStoreListFragment2.MODE_COLLECTION);
        mViewPager.setAdapter(new TabFragmentAdatper(getSupportFragmentManager(), Arrays.<Fragment>asList(mUserIMFragment, mStoreListFragment), Arrays.asList("消息", "收藏")));
        // Tabs are created from the adapter's pages and titles, so this has to follow setAdapter,
        // and getTabAt(0) below depends on it.
        mTabLayout.setupWithViewPager(mViewPager);

        // TabLayout.Tab gives no getter for its view here, so its field "view" is read by
        // reflection. If that field is missing, the exception is caught and the badge is
        // never shown.
        try {
            TabLayout.Tab tabMessage = mTabLayout.getTabAt(0);
            Field field = TabLayout.Tab.class.getDeclaredField("view");
            field.setAccessible(true);
            View target = (View) field.get(tabMessage);
            mMessageCount.setTargetView(target);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadUserInfo() {
        // Both preferences default to null when nothing is stored. The image options are built
        // around ic_user_default_head, and a null name leaves the TextView empty.
        String headImg = GKPreferences.getString("icon", null);
        ImageLoader.getInstance().displayImage(headImg, mUserHeadImg, ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_user_default_head).build());
        String userName = GKPreferences.getString("real_name", null);
        mUserName.setText(userName);
    }

    /**
     * Sets the badge to the posted count rather than adding to it, so the newest event wins.
     */
    public void onEvent(IMCountChangeEvent event) {
        GKUtils.dazhi("消息数量改变监听 ---->" + event.getCount());
        mMessageCount.setBadgeCount(event.getCount());

    }

    @Override
    public void onClick(View v) {

        if(GKUtils.isViolentClick()) {
            return;
        }

        if (v == mCloseBtn) {
            // Goes through onBackPressed so that the close button and the back key leave with the
            // same animation.
            onBackPressed();
        } else if (v == mUserHeadImg) {
            Intent i = new Intent(this, GKUserInfoPager.class);
            startActivity(i);

        } else if (v == mBannerView) {
            Intent it = new Intent(THIS, GKPrizeListPager.class);
            startActivity(it);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        // Applied right after finish(): there is no enter animation and this screen slides out
        // with translate_bottom_out.
        overridePendingTransition(0, R.anim.translate_bottom_out);
    }

    /**
     * Reads icon and real_name from GKPreferences again, so the header shows whatever is stored
     * there when the event is handled.
     */
    public void onEvent(UserInfoEvent event) {
        loadUserInfo();
    }
}
