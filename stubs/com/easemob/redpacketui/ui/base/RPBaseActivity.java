// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.base.RPBaseActivity): sets the
// subclass's view, then calls its set-up steps; screens that need the network are told its state.
package com.easemob.redpacketui.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.easemob.redpacketui.netstatus.NetworkStatusUtils;

public abstract class RPBaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = getContentView();
        if (content != null) {
            setContentView(content);
        } else {
            setContentView(getLayoutId());
        }
        initData(savedInstanceState);
        initViews(savedInstanceState);
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkRequired()) {
            onNetStatusChanged(NetworkStatusUtils.getNetworkStatus(this));
        }
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected abstract View getContentView();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void onNetStatusChanged(NetworkStatusUtils.NetworkStatusListener status);

    protected abstract void initListeners();

    protected abstract boolean isNetworkRequired();
}
