// Stand-in for the red packet SDK (com.easemob.redpacketsdk.presenter.impl.BalancePresenter): the
// change (零钱) balance held by the RedPacket stand-in.
package com.easemob.redpacketsdk.presenter.impl;

import android.content.Context;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.callback.BalanceCallback;

public class BalancePresenter {
    private final BalanceCallback callback;

    public BalancePresenter(Context context, BalanceCallback callback) {
        this.callback = callback;
    }

    public void getBalance() {
        callback.showBalance(RedPacket.getInstance().getBalance());
    }
}
