// Stand-in for the EaseUI 2 library (com.easemob.easeui.controller.EaseUI): holds the notifier and
// tells it, and the user-info bridge, of every message the Easemob 2 stand-in receives.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.model.EaseNotifier;
import com.hyphenate.easeui.GKIMUserInfoBridge;

public class EaseUI implements EMChatManager.MessageListener {
    private static EaseUI instance;
    private final EaseNotifier notifier = new EaseNotifier();

    private EaseUI() {
        EMChatManager.getInstance().addMessageListener(this);
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void init(Context context) {
        notifier.init(context.getApplicationContext());
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    @Override
    public void onMessage(EMMessage message) {
        if (message.direct == EMMessage.Direct.RECEIVE) {
            notifier.onNewMsg(message);
            GKIMUserInfoBridge.getInstance().receiveNewMessage();
        }
    }
}
