// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.activity): once the token is
// there the title bar shows the owner; without one the service is unpaid and the screen says so.
package com.easemob.redpacketui.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.easemob.redpacketsdk.callback.RPTokenCallback;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.widget.RPTitleBar;

class TransferTokenCallback implements RPTokenCallback {
    private final Activity activity;
    private final RPTitleBar titleBar;

    TransferTokenCallback(Activity activity, RPTitleBar titleBar) {
        this.activity = activity;
        this.titleBar = titleBar;
    }

    @Override
    public void onTokenSuccess() {
        String ownerName = RPPreferenceManager.getInstance().getOwnerName();
        if (!TextUtils.isEmpty(ownerName)) {
            titleBar.setSubTitleVisibility(View.VISIBLE);
            titleBar.setSubTitle(activity.getString(R.string.subtitle_content, ownerName));
        }
    }

    @Override
    public void onSettingSuccess() {
    }

    @Override
    public void onError(String code, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
