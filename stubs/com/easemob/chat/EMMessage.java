// Stand-in for the Easemob 2 SDK (com.easemob.chat.EMMessage): one chat message held in memory.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE }
    public enum ChatType { Chat, GroupChat, ChatRoom }
    public enum Direct { SEND, RECEIVE }
    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;
    boolean unread;

    private final Type type;
    private final MessageBody body;
    private final String from;
    private final String to;
    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public EMMessage(Type type, Direct direct, String from, String to, MessageBody body) {
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /**
     * Takes any Object here, where the SDK offers typed overloads; the getters below return the
     * stored value or the default, depending on its runtime type.
     */
    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public boolean isUnread() {
        return unread;
    }
}
