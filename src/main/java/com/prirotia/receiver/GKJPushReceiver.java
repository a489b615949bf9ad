/*
 * Handles JPush broadcasts, acting only when the user opens a notification: it starts the main
 * screen with the push's extra data string.
 */
package com.prirotia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.easeui.EaseConstant;
import com.prirotia.ui.main.GKMainActivity;

/**
 * 用户点开推送通知时打开主界面，把推送的附加字段交给它
 */
public class GKJPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent it = new Intent(context, GKMainActivity.class);
            it.putExtra(EaseConstant.PUSH_PARAMS_CONTENT, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            // Needed because the activity is started from a receiver's context, which has no task
            // of its own.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
