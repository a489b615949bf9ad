// Stand-in for the EaseUI 2 library (com.easemob.easeui.model.EaseNotifier): posts a status bar
// notification for each new message that opens the app.
package com.easemob.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;

import java.util.HashSet;
import java.util.Set;

public class EaseNotifier {
    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL = "ease2_messages";
    private Context context;
    private int notifyNum;
    private final Set<String> fromUsers = new HashSet<String>();

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Each call posts a notification, with no sound, no vibration and no check of whether the app
     * is in the foreground, all of which EaseUI's notifier applies.
     */
    public synchronized void onNewMsg(EMMessage message) {
        notifyNum++;
        fromUsers.add(message.getFrom());
        if (context == null) {
            return;
        }
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setTicker(EaseCommonUtils.getMessageDigest(message, context))
                .setContentText(fromUsers.size() + "个联系人发来" + notifyNum + "条消息")
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** Clears the count and the notification. */
    public synchronized void reset() {
        notifyNum = 0;
        fromUsers.clear();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
        }
    }
}
