// Stand-in for the Easemob 2 SDK (com.easemob.chat.EMConversation): one contact's messages in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    /**
     * Messages live only in this list, so they are gone when the process ends; the SDK keeps them
     * in a local database, which is what loadMoreMsgFromDB reads there.
     */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /** Every message is held in memory: returns up to size messages older than msgId. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String msgId, int size) {
        int end = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                end = i;
            }
        }
        return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - size), end));
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.unread = false;
        }
    }

    synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }
}
