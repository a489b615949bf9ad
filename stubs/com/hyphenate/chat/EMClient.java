// Stand-in for the Hyphenate 3 IM SDK (com.hyphenate.chat): login state and the chat manager.
// No IM server is reached: the first login of a user name sets its password, later logins must
// give the same one.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> passwords = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final ChatConfig chatConfig = new ChatConfig();
    private String currentUser;
    private String nick;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                callback.onError(101, "invalid user name or password");
                return;
            }
            String known = passwords.get(username);
            if (known != null && !known.equals(password)) {
                callback.onError(202, "invalid password");
                return;
            }
            passwords.put(username, password);
            currentUser = username;
            chatConfig.accessToken = UUID.randomUUID().toString();
        }
        // The callback runs on the calling thread before login returns in this stub. The SDK logs
        // in asynchronously against the server and calls back from its own thread.
        callback.onSuccess();
    }

    public void logout(boolean unbindToken) {
        logout(unbindToken, null);
    }

    /**
     * unbindToken is ignored in this stub. In the SDK, true also unbinds the device's push token.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
            nick = null;
            chatConfig.accessToken = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean updateCurrentUserNick(String nickname) {
        if (currentUser == null) {
            return false;
        }
        nick = nickname;
        return true;
    }

    public static class ChatConfig {
        private String accessToken;

        /** The token of the current login, null when logged out. */
        public String getAccessToken() {
            return accessToken;
        }
    }
}
