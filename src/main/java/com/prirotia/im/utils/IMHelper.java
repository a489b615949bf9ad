/*
 * Singleton that makes sure the IM client is logged in as the account in an IMParams before it
 * opens the chat screen or sends a text message. startIMChat and sendAutoIMMessage both log in
 * again when there is no session, or when the stored logged-in name differs from the params'
 * username. startIMChat then goes through onPreStartChat to startChat, and sendAutoIMMessage
 * through sendAutoMessage. Before a non-robot chat opens, a finished robot interview record is
 * looked up locally; if it is absent, it is fetched over HTTP and posted into the conversation as
 * a marked message. Login results from the client are passed to listeners on the activity's UI
 * thread.
 */
package com.prirotia.im.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.callback.RPTokenCallback;
import com.prirotia.R;
import com.prirotia.hyphenate.GKIMHelper;
import com.prirotia.ui.im.GKIMChatPager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.utils.GKPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMHelper {

    private static IMHelper mInstance;

    /**
     * Nickname pushed to the IM client after each successful login; null is sent as an empty
     * string, otherwise it is trimmed.
     */
    private String mNickname;

    private IMHelper() {
        // Empty
    }

    public static IMHelper getInstance() {
        if (mInstance == null) {
            synchronized (IMHelper.class) {
                if (mInstance == null) {
                    mInstance = new IMHelper();
                }
            }
        }

        return mInstance;
    }

    public void setCurrentUserNickName(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * Validates the target and decides whether a login is needed. Success is reported once
     * onPreStartChat has been called, which can be before the chat screen opens while the history
     * request is pending. A failed login shows a toast and reports failure.
     */
    public void startIMChat(final Activity activity, final IMParams params, final OnIMLaunchListener listener) {
        if (params == null || TextUtils.isEmpty(params.getTouser())) {
            Toast.makeText(activity, R.string.im_start_error, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onLaunchFailed();
            }

            return;
        }

        boolean isRequestLogin = false;

        // A null helper or no session forces login. With a session, login is repeated only when a
        // stored name exists and differs: stored alice with params bob logs in again, while no
        // stored name keeps the current session.
        if (GKIMHelper.getInstance() == null || !GKIMHelper.getInstance().isLoggedIn()) {
            isRequestLogin = true;
        } else {
            String currentUser = GKPreferences.getString("logged_ease_username", null);
            String loginUser = params.getUsername();

            if (!TextUtils.isEmpty(currentUser) && !currentUser.equals(loginUser)) {
                isRequestLogin = true;
            }
        }

        if (isRequestLogin) {
            loginIMServer(activity, params, new OnIMLoginStatusListener() {
                @Override
                public void onLoginSuccess() {
                    onPreStartChat(activity, params);
                    if (listener != null) {
                        listener.onLaunchSuccess();
                    }
                }

                @Override
                public void onLoginFailed() {
                    Toast.makeText(activity, R.string.im_login_error, Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onLaunchFailed();
                    }
                }
            });
        } else {
            onPreStartChat(activity, params);
            if (listener != null) {
                listener.onLaunchSuccess();
            }
        }
    }

    /**
     * Missing params, username or password fail at once on the caller's thread without contacting
     * the client. Otherwise the client's success and error callbacks are moved onto the activity's
     * UI thread before the listener is called.
     */
    public void loginIMServer(final Activity activity, final IMParams params, final OnIMLoginStatusListener listener) {
        if (params == null || TextUtils.isEmpty(params.getUsername())
                || TextUtils.isEmpty(params.getPassword())) {
            if (listener != null) {
                listener.onLoginFailed();
            }

            return;
        }

        if (params.isShowLoginProgress()) {
        }

        EMClient.getInstance().login(params.getUsername(), params.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // 保存已设置的登录人信息
                GKPreferences.putString("logged_ease_username", params.getUsername());

                // Records the account in the shared helper and registers group and contact
                // listeners for it before the nickname update.
                GKIMHelper.getInstance().setCurrentUserName(params.getUsername());

                GKIMHelper.getInstance().registerGroupAndContactListener();

                EMClient.getInstance().updateCurrentUserNick(mNickname == null ? "" : mNickname.trim());

                // The listener is run through the activity's UI thread instead of being called
                // from the login callback directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoginSuccess();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoginFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requires an active session. Builds the token data from the client's access token, uses the
     * current username as both the IM and the app user id, and hands it to RedPacket.
     */
    public void loginReadPacket() {
        if (!GKIMHelper.getInstance().isLoggedIn()) {
            Log.w("loginReadPacket", "IM is not isLoggedIn !");
            return;
        }

        TokenData tokenData = new TokenData();
        tokenData.imToken = EMClient.getInstance().getChatConfig().getAccessToken();
        tokenData.imUserId = GKIMHelper.getInstance().getCurrentUsernName();
        tokenData.appUserId = GKIMHelper.getInstance().getCurrentUsernName();

        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
            }
        });
    }

    /**
     * Robot interview chats open directly. Other chats open directly when the local conversation
     * already holds a finished record; otherwise they open only after the history request returns,
     * whether it succeeds or fails.
     */
    private void onPreStartChat(final Activity activity, final IMParams params) {
        if (params.isRobotInterview()) {

            startChat(activity, params);

            return;
        }

        // 判断当前对话历史中是否已完成过面试程序
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(params.getTouser());

        if (conversation != null) {
            List<EMMessage> messages = conversation.getAllMessages();
            boolean isRobotRecordDone = isRobotRecordDone(messages);
            if (isRobotRecordDone) {
                startChat(activity, params);

                return;
            }
        }


        // ROBOT_IM_HISTORY is filled first with the username, then with the message tag id.
        String httpUrl = String.format(GKApi.ROBOT_IM_HISTORY, params.getUsername(), params.getMessageTagId());

        GKHttpApi.getInstance().get(activity, httpUrl, "get_robot_chat_record", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(final JSONObject result) {
                if (result != null) {
                    JSONArray recordArray = result.optJSONArray("detail");
                    // A non-empty detail array is posted as a message marked done, which
                    // isRobotRecordDone finds in the local conversation on the next launch, so the
                    // request is skipped then.
                    if (recordArray != null && recordArray.length() > 0) {

                        // 将服务器返回的面试对话记录作为消息发送到当前对话中

                        EMMessage sendMessage = EMMessage.createTxtSendMessage("您好，我想要找份工作。", params.getTouser());
                        // Unlike sendAutoMessage, this message carries only the sender side's
                        // avatar and name, plus the tag, robot flags and content.
                        sendMessage.setAttribute("extend_attr_from_avatar", params.getUserAvatar());
                        sendMessage.setAttribute("extend_attr_from_displayname", params.getDisplayname());
                        sendMessage.setAttribute("extend_attr_message_tag", params.getMessageTagId());
                        sendMessage.setAttribute("extend_attr_robot", 1);

                        // 面试流程是否结束
                        sendMessage.setAttribute("extend_attr_robot_done", 1);
                        // The whole server response, not only the detail array, is stored as a
                        // string attribute.
                        sendMessage.setAttribute("extend_attr_robot_content", result.toString());
                        EMClient.getInstance().chatManager().sendMessage(sendMessage);
                    }
                }

                // The chat opens even when the response is null or holds no records.
                startChat(activity, params);
            }

            @Override
            public void onFailure(VolleyError volleyError, boolean isTokenExpired) {
                // A failed request still opens the chat, only without the record.
                startChat(activity, params);
            }
        });
    }

    /**
     * Returns true as soon as any message has extend_attr_robot_done equal to 1. A missing
     * attribute reads as 0, and an exception is printed while the scan moves on. Null or empty
     * lists, and lists with no such message, give false.
     */
    private boolean isRobotRecordDone(final List<EMMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return false;
        }

        boolean isDone = false;

        for (EMMessage message : messages) {
            try {
                int robot_done = message.getIntAttribute("extend_attr_robot_done", 0);
                isDone = robot_done == 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (isDone) {
                break;
            }
        }

        return isDone;
    }

    /**
     * Opens GKIMChatPager with the target id, the robot flag, both sides' avatars and display
     * names, and the message tag as extras, using the same key names as the message attributes.
     */
    private void startChat(Activity activity, IMParams params) {
        Intent intent = new Intent(activity, GKIMChatPager.class);
        intent.putExtra("userId", params.getTouser());
        intent.putExtra("robot_mode", params.isRobotInterview());

        intent.putExtra("extend_attr_from_avatar", params.getUserAvatar());
        intent.putExtra("extend_attr_from_displayname", params.getDisplayname());

        intent.putExtra("extend_attr_to_avatar", params.getTouserAvatar());
        intent.putExtra("extend_attr_to_displayname", params.getTouserDisplayname());
        intent.putExtra("extend_attr_message_tag", params.getMessageTagId());

        activity.startActivity(intent);
    }

    /**
     * Same login decision as startIMChat but silent: there is no toast and no listener, and a
     * failed login drops the message.
     */
    public void sendAutoIMMessage(final Activity activity, final IMParams params, final String msgText) {
        if (params == null || TextUtils.isEmpty(params.getTouser())) {
            return;
        }

        boolean isRequestLogin = false;

        if (GKIMHelper.getInstance().isLoggedIn()) {
            String currentUser = GKPreferences.getString("logged_ease_username", null);
            String loginUser = params.getUsername();

            if (!TextUtils.isEmpty(currentUser) && !currentUser.equals(loginUser)) {
                isRequestLogin = true;
            }
        } else {
            isRequestLogin = true;
        }

        if (isRequestLogin) {
            loginIMServer(activity, params, new OnIMLoginStatusListener() {
                @Override
                public void onLoginSuccess() {
                    sendAutoMessage(activity, params, msgText);
                }

                @Override
                public void onLoginFailed() {
                }
            });
        } else {
            sendAutoMessage(activity, params, msgText);
        }


    }

    /**
     * Returns without sending on null params, null text or an empty target; empty text is not
     * rejected. The message carries both sides' avatars and names and the tag.
     */
    private void sendAutoMessage(final Activity activity, final IMParams params, final String msgText) {
        if (params == null || msgText == null || TextUtils.isEmpty(params.getTouser())) {
            return;
        }

        EMMessage sendMessage = EMMessage.createTxtSendMessage(msgText, params.getTouser());
        sendMessage.setAttribute("extend_attr_from_avatar", params.getUserAvatar());
        sendMessage.setAttribute("extend_attr_from_displayname", params.getDisplayname());

        sendMessage.setAttribute("extend_attr_to_avatar", params.getTouserAvatar());
        sendMessage.setAttribute("extend_attr_to_displayname", params.getTouserDisplayname());
        sendMessage.setAttribute("extend_attr_message_tag", params.getMessageTagId());

        EMClient.getInstance().chatManager().sendMessage(sendMessage);
    }
}
