// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.activity): the receipt's token
// answer, handled as on the transfer screen.
package com.easemob.redpacketui.ui.activity;

import android.app.Activity;

import com.easemob.redpacketui.widget.RPTitleBar;

class TransferDetailTokenCallback extends TransferTokenCallback {
    TransferDetailTokenCallback(Activity activity, RPTitleBar titleBar) {
        super(activity, titleBar);
    }
}
