// Stand-in for the EaseUI library (com.hyphenate.easeui.model): one status bar notification that
// counts the messages arrived since the last reset.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "ease_chat";

    private NotificationManager manager;
    private Context context;
    private int newMsgCount;

    public void init(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public synchronized void onNewMsg(EMMessage message) {
        newMsgCount++;
        if (manager == null) {
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getFrom())
                .setContentText("您有" + newMsgCount + "条新消息")
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** Clears the count and the notification. */
    public synchronized void reset() {
        newMsgCount = 0;
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
