// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.activity): the transfer screen's
// back button closes it.
package com.easemob.redpacketui.ui.activity;

import android.app.Activity;
import android.view.View;

class TransferLeftClickListener implements View.OnClickListener {
    private final Activity activity;

    TransferLeftClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
