/*
 * Shows one transfer's details from the red packet info in the launching intent. The message
 * direction picks the amount's sign and whether the change-now money row shows. The time row shows
 * only for a non-empty time other than "0". Only a received transfer gets a click listener on that
 * row, built with the info and the token data. Last, the title bar gets a back listener and the
 * owner subtitle, and initRPToken starts with a callback that holds the activity and the title
 * bar.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkStatusUtils;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.widget.RPTitleBar;

public class RPTransferDetailActivity extends RPBaseActivity {

    @Override protected void initData(Bundle savedInstanceState) {

    }

    @Override protected int getLayoutId() {
        return R.layout.rp_activity_transfer_detail;
    }

    @Override protected View getContentView() {
        return null;
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        TokenData tokenData = getIntent().getParcelableExtra("token_data");

        LinearLayout llMoneyLayout = (LinearLayout) findViewById(R.id.ll_transfer_detail_money);
        LinearLayout llTimeLayout = (LinearLayout) findViewById(R.id.ll_transfer_detail_time);

        TextView tvAdd = (TextView) findViewById(R.id.tv_transfer_detail_add);
        TextView tvMoney = (TextView) findViewById(R.id.tv_transfer_detail_money);
        TextView tvChangeNow = (TextView) findViewById(R.id.tv_transfer_detail_change);
        TextView tvTime = (TextView) findViewById(R.id.tv_transfer_detail_time);
        // The views are looked up first, but a missing info still throws before any of them is
        // changed.
        if (redPacketInfo == null) {
            throw new IllegalArgumentException("RedPacketInfo can not be null");
        }

        // "SEND" hides the money row and sets "-". "RECEIVE" shows it, sets "+" and wires the
        // click. Any other non-empty value leaves the row and the sign as the layout sets them.
        if (!TextUtils.isEmpty(redPacketInfo.moneyMsgDirect)) {
            if (redPacketInfo.moneyMsgDirect.equals("SEND")) {
                llMoneyLayout.setVisibility(View.GONE);
                tvAdd.setText("-");
            } else if (redPacketInfo.moneyMsgDirect.equals("RECEIVE")) {
                llMoneyLayout.setVisibility(View.VISIBLE);
                tvAdd.setText("+");
                tvChangeNow.setOnClickListener(new TransferDetailClickListener(this, redPacketInfo, tokenData));
            }
        } else {
            // With no direction the money row is hidden and the sign text is left as the layout
            // sets it.
            llMoneyLayout.setVisibility(View.GONE);

        }

        // An empty amount keeps whatever text the layout gives the money view.
        if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
            tvMoney.setText(redPacketInfo.redPacketAmount);
        }

        if (!TextUtils.isEmpty(redPacketInfo.transferTime)) {
            // "0" counts as no time, so transferTime "0" hides the row. Any other non-empty
            // string, such as a formatted time, is shown as given.
            if (redPacketInfo.transferTime.equals("0")) {
                llTimeLayout.setVisibility(View.GONE);
            } else {
                llTimeLayout.setVisibility(View.VISIBLE);
                tvTime.setText(redPacketInfo.transferTime);
            }
        } else {
            llTimeLayout.setVisibility(View.GONE);
        }

        final RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar_transfer_detail);

        titleBar.setLeftLayoutClickListener(new TransferDetailLeftClickListener(this));
        updateSubTitle(titleBar);
        // Token data is not checked here, so a missing extra passes null on to initRPToken.
        RedPacket.getInstance().initRPToken(tokenData,
                new TransferDetailTokenCallback(this, titleBar));
    }

    /**
     * 更新标题栏的用户信息
     */
    private void updateSubTitle(RPTitleBar titleBar) {
        if (titleBar == null) {
            return;
        }
        String ownerName = RPPreferenceManager.getInstance().getOwnerName();

        // An empty owner name hides the subtitle instead of formatting it with a blank value.
        if (TextUtils.isEmpty(ownerName)) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            // 登录后默认显示登录用户信息
            titleBar.setSubTitleVisibility(View.VISIBLE);
            titleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
        }
    }

    @Override protected void onNetStatusChanged(NetworkStatusUtils.NetworkStatusListener status) {

    }

    @Override protected void initListeners() {

    }

    /**
     * Returning false lets the details open with no network connection.
     */
    @Override protected boolean isNetworkRequired() {
        return false;
    }
}
