// Stand-in for the Easemob 2 SDK (com.easemob.chat.EMChatManager): conversations and messages in
// memory, login state from the Hyphenate 3 stand-in. Incoming messages are handed to
// receiveMessage(), the stand-in's own call.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    /** Told of every message received or sent. */
    public interface MessageListener {
        void onMessage(EMMessage message);
    }

    private static final EMChatManager INSTANCE = new EMChatManager();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<MessageListener> listeners = new ArrayList<MessageListener>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** The app has one IM account: it logs in through the Hyphenate 3 stand-in, whose state this reads. */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public String getCurrentUser() {
        return EMClient.getInstance().getCurrentUser();
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Conversations are held in memory from the start: nothing to load. */
    public void loadAllConversations() {
    }

    public void ackMessageRead(String username, String msgId) throws EaseMobException {
        if (!isLoggedIn()) {
            throw new EaseMobException("not logged in");
        }
        EMMessage message = getConversation(username).getMessage(msgId);
        if (message == null) {
            throw new EaseMobException("no message " + msgId);
        }
        message.unread = false;
    }

    /** Stores the message in the conversation with its receiver; it fails when nobody is logged in. */
    public void sendMessage(EMMessage message) {
        message.direct = EMMessage.Direct.SEND;
        message.status = isLoggedIn() ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
        getConversation(message.getTo()).addMessage(message);
        notifyListeners(message);
    }

    /** Delivers an incoming message: stored unread, then every listener is told. */
    public void receiveMessage(EMMessage message) {
        message.direct = EMMessage.Direct.RECEIVE;
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        String peer = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
        getConversation(peer).addMessage(message);
        notifyListeners(message);
    }

    public synchronized void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(EMMessage message) {
        List<MessageListener> copy;
        synchronized (this) {
            copy = new ArrayList<MessageListener>(listeners);
        }
        for (MessageListener listener : copy) {
            listener.onMessage(message);
        }
    }
}
