// Stand-in for the EaseUI library (com.hyphenate.easeui.controller): the chat UI's entry point.
// init registers a message listener that hands every incoming message to the notifier.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.List;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private final EaseNotifier notifier = new EaseNotifier();
    private final EMMessageListener notifyListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                notifier.onNewMsg(message);
            }
        }
    };

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        notifier.init(context.getApplicationContext());
        EMClient.getInstance().chatManager().addMessageListener(notifyListener);
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
