// Stand-in for the EaseUI library (com.hyphenate.easeui.model): one status bar notification that
// counts the messages arrived since the last reset, with the texts, icon and launch intent that the
// app's notification info provider gives (defaults where it gives none).
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.Set;

public class EaseNotifier {
    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "ease_chat";

    private NotificationManager manager;
    private Context context;
    private EaseNotificationInfoProvider provider;
    private int newMsgCount;
    private final Set<String> fromUsers = new HashSet<>();

    public void init(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        this.provider = provider;
    }

    public synchronized void onNewMsg(EMMessage message) {
        newMsgCount++;
        fromUsers.add(message.getFrom());
        if (manager == null) {
            return;
        }
        String title = provider == null ? null : provider.getTitle(message);
        String text = provider == null ? null : provider.getLatestText(message, fromUsers.size(), newMsgCount);
        int icon = provider == null ? 0 : provider.getSmallIcon(message);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title != null ? title : message.getFrom())
                .setContentText(text != null ? text : "您有" + newMsgCount + "条新消息")
                .setAutoCancel(true);
        if (provider != null) {
            builder.setTicker(provider.getDisplayedText(message));
            Intent intent = provider.getLaunchIntent(message);
            if (intent != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** Clears the count and the notification. */
    public synchronized void reset() {
        newMsgCount = 0;
        fromUsers.clear();
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
