// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.activity): the transfer receipt's
// back button closes it.
package com.easemob.redpacketui.ui.activity;

import android.app.Activity;

class TransferDetailLeftClickListener extends TransferLeftClickListener {
    TransferDetailLeftClickListener(Activity activity) {
        super(activity);
    }
}
