// Stand-in for the Hyphenate 3 IM SDK (com.hyphenate.chat): one chat message with its extension
// attributes, direction, read and send state.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Direct { SEND, RECEIVE }

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE }

    public enum ChatType { Chat, GroupChat }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private final String msgId = UUID.randomUUID().toString();
    private final Direct direct;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private final String from;
    private String to;
    private final long msgTime = System.currentTimeMillis();
    private Status status = Status.CREATE;
    private boolean unread;
    private boolean acked;
    private EMCallBack statusCallback;

    private EMMessage(Direct direct, EMMessageBody body, String from, String to) {
        this.direct = direct;
        this.body = body;
        this.from = from;
        this.to = to;
    }

    /** A text message from the logged-in user to the given user. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Direct.SEND, new EMTextMessageBody(content), EMClient.getInstance().getCurrentUser(), username);
    }

    /** Stand-in only: a text message from the given user, to hand to EMChatManager.deliverMessage. */
    public static EMMessage createTxtReceiveMessage(String content, String from) {
        EMMessage message = new EMMessage(Direct.RECEIVE, new EMTextMessageBody(content), from, null);
        message.unread = true;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public Direct direct() {
        return direct;
    }

    /**
     * Always TXT in this stub. In the SDK it gives the type the message was created with, such as
     * IMAGE or VOICE.
     */
    public Type getType() {
        return Type.TXT;
    }

    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Status status() {
        return status;
    }

    public boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isAcked() {
        return acked;
    }

    void setAcked(boolean acked) {
        this.acked = acked;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    /** Sets the send status and tells the status callback that the send ended. */
    void setStatus(Status status, int errorCode, String error) {
        this.status = status;
        if (statusCallback == null) {
            return;
        }
        if (status == Status.SUCCESS) {
            statusCallback.onSuccess();
        } else if (status == Status.FAIL) {
            statusCallback.onError(errorCode, error);
        }
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
