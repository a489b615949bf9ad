// Stand-in for the Hyphenate 3 IM SDK (com.hyphenate): told of every incoming message.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
