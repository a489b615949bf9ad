// Stand-in for the Hyphenate 3 IM SDK (com.hyphenate.chat): each user's conversations in memory,
// sending, read acks and message listeners. No IM server is reached: a message from another user
// arrives through deliverMessage, the stand-in's own call.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /** Conversations by peer, per logged-in user. */
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private synchronized Map<String, EMConversation> conversations(String user) {
        Map<String, EMConversation> store = stores.get(user);
        if (store == null) {
            store = new HashMap<>();
            stores.put(user, store);
        }
        return store;
    }

    /** The conversation with the user, or null when no message was exchanged with them. */
    public EMConversation getConversation(String username) {
        return getConversation(username, EMConversation.EMConversationType.Chat, false);
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
            boolean createIfNotExists) {
        Map<String, EMConversation> store = conversations(client.getCurrentUser());
        EMConversation conversation = store.get(username);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation();
            store.put(username, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversations by peer. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<>(conversations(client.getCurrentUser()));
    }

    /** Stores the message in its conversation; it is sent when a user is logged in, else it fails. */
    public void sendMessage(EMMessage message) {
        // Everything runs on the calling thread here, so the status callback fires before this
        // returns. In the SDK the send is asynchronous, and the callback comes later from the
        // SDK's own thread.
        getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).appendMessage(message);
        message.setStatus(EMMessage.Status.INPROGRESS, 0, null);
        if (client.isLoggedInBefore()) {
            message.setStatus(EMMessage.Status.SUCCESS, 0, null);
        } else {
            message.setStatus(EMMessage.Status.FAIL, 201, "not logged in");
        }
    }

    /** Stand-in only: a message from another user arrives for the logged-in user. */
    public void deliverMessage(EMMessage message) {
        message.setTo(client.getCurrentUser());
        getConversation(message.getFrom(), EMConversation.EMConversationType.Chat, true).appendMessage(message);
        List<EMMessage> received = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(received);
        }
    }

    /** Tells the sender that the message was read. */
    public void ackMessageRead(String username, String msgId) throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException("not logged in");
        }
        EMConversation conversation = getConversation(username);
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
        if (message == null) {
            throw new HyphenateException("message " + msgId + " not found");
        }
        message.setAcked(true);
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
