// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.activity): the change (零钱)
// screen, showing the balance the payment service answers.
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.callback.BalanceCallback;
import com.easemob.redpacketsdk.presenter.impl.BalancePresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkStatusUtils;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.widget.RPTitleBar;

public class RPChangeActivity extends RPBaseActivity implements BalanceCallback {
    private TextView balanceView;

    @Override protected void initData(Bundle savedInstanceState) {
    }

    @Override protected int getLayoutId() {
        return R.layout.rp_activity_change;
    }

    @Override protected View getContentView() {
        return null;
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        balanceView = (TextView) findViewById(R.id.rp_change_balance);
        ((RPTitleBar) findViewById(R.id.rp_change_title_bar)).setLeftLayoutClickListener(new TransferLeftClickListener(this));
        new BalancePresenter(this, this).getBalance();
    }

    @Override protected void onNetStatusChanged(NetworkStatusUtils.NetworkStatusListener status) {
    }

    @Override protected void initListeners() {
    }

    @Override protected boolean isNetworkRequired() {
        return false;
    }

    @Override public void showBalance(String balance) {
        balanceView.setText(balance);
    }

    @Override public void showCertificationState(int type, int state, String realName) {
    }

    @Override public void onError(String code, String message) {
        balanceView.setText(message);
    }
}
