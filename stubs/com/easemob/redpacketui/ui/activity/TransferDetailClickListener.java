// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.activity): "change now" on a
// received transfer opens the change (零钱) screen.
package com.easemob.redpacketui.ui.activity;

import android.app.Activity;
import android.view.View;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketui.utils.RedPacketUtil;

class TransferDetailClickListener implements View.OnClickListener {
    private final Activity activity;

    TransferDetailClickListener(Activity activity, RedPacketInfo info, TokenData tokenData) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RedPacketUtil.startChangeActivity(activity);
    }
}
