/*
 * Hosts the transfer screen. It reads the red packet info and token data from the launching intent
 * and adds a TransferFragment built from that info to the fragment container. It then sets up the
 * title bar with a back listener and the stored owner's name as subtitle. Token setup through
 * initRPToken runs last, with a callback that holds the activity and the title bar. The screen
 * opens without a network, and the other base-class hooks do nothing.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkStatusUtils;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.ui.fragment.TransferFragment;
import com.easemob.redpacketui.widget.RPTitleBar;

public class RPTransferActivity extends RPBaseActivity {

    @Override protected void initData(Bundle savedInstanceState) {

    }

    @Override protected int getLayoutId() {
        return R.layout.rp_activity_transfer;
    }

    @Override protected View getContentView() {
        return null;
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        // The info extra is required; without it the screen fails at once instead of creating a
        // fragment that has no data.
        RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        if (redPacketInfo == null) {
            throw new IllegalArgumentException("RedPacketInfo can not be null");
        }

        // Token data is not checked, so a missing extra passes null on to initRPToken.
        TokenData tokenData = getIntent().getParcelableExtra("token_data");
        getSupportFragmentManager().beginTransaction().add(R.id.transfer_fragment_container,
                TransferFragment.newInstance(redPacketInfo)).commit();
        final RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.transfer_title_bar);
        titleBar.setLeftLayoutClickListener(new TransferLeftClickListener(this));
        // The subtitle comes from stored preferences before the token request starts, so it can
        // show before the callback runs.
        updateSubTitle(titleBar);
        RedPacket.getInstance().initRPToken(tokenData,
                new TransferTokenCallback(this, titleBar));
    }

    /**
     * 更新标题栏的用户信息
     */
    private void updateSubTitle(RPTitleBar titleBar) {
        if (titleBar == null) {
            return;
        }
        String ownerName = RPPreferenceManager.getInstance().getOwnerName();

        // An empty or missing owner name hides the subtitle line, so the format string is never
        // shown with a blank name.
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
     * Returning false lets this screen open with no network connection.
     */
    @Override protected boolean isNetworkRequired() {
        return false;
    }
}
