// Stand-in for the Easemob 2 SDK (com.easemob.chat.MessageBody): base of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
