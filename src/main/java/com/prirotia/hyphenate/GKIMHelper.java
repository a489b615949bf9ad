/*
 * Process-wide entry point for instant messaging, push and version checks. init sets the
 * notification text and launch screen for incoming messages and installs the bridge that answers
 * user-info questions from the chat UI. initEaseIM logs in with credentials saved in preferences
 * and, once logged in, registers a single message listener that calls receiveNewMessage on that
 * bridge, which posts a NewMsgInfoEvent. logout clears those saved credentials, the cached user
 * name and the notifier state.
 */
package com.prirotia.hyphenate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.easemob.uikit.HXKitHelper;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.GKIMUserInfoBridge;
import com.hyphenate.easeui.UserInfoBridgeSimpleAdapter;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.prirotia.app.Constants;
import com.prirotia.events.NewMsgInfoEvent;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.hyphenate.ui.VideoCallActivity;
import com.prirotia.hyphenate.ui.VoiceCallActivity;
import com.prirotia.ui.im.GKIMChatPager;
import com.prirotia.ui.main.GKMainActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信 IM、推送和版本检查的入口，单例
 */
public class GKIMHelper {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static GKIMHelper sInstance;

    /**
     * Set after a successful login and cleared on logout; null means the SDK is asked instead.
     */
    private String mCurrentUserName;
    /**
     * Guards registerGroupAndContactListener so the message listener is added at most once per
     * process; logout does not reset it.
     */
    private boolean mListenerRegistered;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized GKIMHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GKIMHelper();
        }
        return sInstance;
    }

    /**
     * Application 启动时调用：初始化 EaseUI，设置新消息通知的内容和用户信息桥
     */
    public void init(Context context) {
        EaseUI.getInstance().init(context);
        // The callbacks below outlive this call, so they capture the application context rather
        // than the caller's context, which may be an activity.
        final Context applicationContext = context.getApplicationContext();

        // Any failure while setting up the notifier is printed and skipped, so the user info
        // bridge below is still installed.
        try {
            EaseNotifier notifier = EaseUI.getInstance().getNotifier();
            notifier.setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
                @Override
                public String getDisplayedText(EMMessage message) {
                    // 设置状态栏的消息提示，可以根据message的类型做相应提示
                    String ticker = EaseCommonUtils.getMessageDigest(message, applicationContext);
                    if (message.getType() == EMMessage.Type.TXT) {
                        // Bracketed tokens of two or three characters become "[表情]": "hi [abc]"
                        // gives "hi [表情]", while "[abcd]" is left unchanged.
                        ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                    }

                    // The sender's display name travels as a custom string attribute on the
                    // message.
                    String messageFrom = message.getStringAttribute("extend_attr_from_displayname", null);
                    // An absent name or the literal text "null" falls back to a fixed sender
                    // label.
                    if (TextUtils.isEmpty(messageFrom) || "null".equals(messageFrom)) {
                        messageFrom = "捷库工作招聘方";
                    }
                    // Example: a text message "hi [abc]" from a sender without a name gives the
                    // fixed label followed by ": hi [表情]".
                    return messageFrom + ": " + ticker;
                }

                @Override
                public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                    return null;
                }

                @Override
                public String getTitle(EMMessage message) {
                    return null;
                }

                @Override
                public int getSmallIcon(EMMessage message) {
                    return 0;
                }

                @Override
                public Intent getLaunchIntent(EMMessage message) {
                    // Group and chat room messages keep this chat screen. Ongoing calls take
                    // priority and open the call screen with no extras.
                    Intent intent = new Intent(applicationContext, GKIMChatPager.class);

                    // 视频通话
                    if (HXKitHelper.getInstance().isVideoCalling) {
                        intent = new Intent(applicationContext, VideoCallActivity.class);
                    }
                    // 语音通话
                    else if (HXKitHelper.getInstance().isVoiceCalling) {
                        intent = new Intent(applicationContext, VoiceCallActivity.class);
                    } else {
                        // Only reached when no video or voice call is in progress.
                        EMMessage.ChatType chatType = message.getChatType();
                        if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                            // One-to-one messages open the main screen rather than the chat
                            // screen, marked isFromIM and carrying the sender's id and the message
                            // tag.
                            intent = new Intent(applicationContext, GKMainActivity.class);
                            intent.putExtra("isFromIM", true);
                            intent.putExtra("userId", message.getFrom());
                            intent.putExtra("extend_attr_message_tag", message.getStringAttribute("extend_attr_message_tag", null));
                            intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);

                            // The to and from attributes are swapped: the incoming message's
                            // sender becomes the recipient on the screen that opens, and the
                            // sender avatar and name become the "to" side.
                            intent.putExtra("extend_attr_to_avatar", message.getStringAttribute("extend_attr_from_avatar", null));
                            intent.putExtra("extend_attr_to_displayname", message.getStringAttribute("extend_attr_from_displayname", null));
                            intent.putExtra("extend_attr_from_avatar", message.getStringAttribute("extend_attr_to_avatar", null));
                            intent.putExtra("extend_attr_from_displayname", message.getStringAttribute("extend_attr_to_displayname", null));
                        } else {// 群聊或者聊天室信息
                            // 传入参数
                            intent.putExtra("userId", message.getTo());
                            // Any chat type other than one-to-one or group, such as a chat room,
                            // is passed as a chat room.
                            if (chatType == EMMessage.ChatType.GroupChat) {
                                intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
                            } else {
                                intent.putExtra("chatType", EaseConstant.CHATTYPE_CHATROOM);
                            }
                        }
                    }
                    return intent;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bridge answers from values stored in preferences, so it reflects whatever the login
        // flow last saved.
        GKIMUserInfoBridge.getInstance().setUserInfoBridge(new UserInfoBridgeSimpleAdapter() {
            @Override
            public void receiveInterviewMessage(String msgId, JSONObject message) {

            }

            @Override
            public int getUserIdentity() {
                // Always reports identity 0; receiveInterviewMessage above ignores its arguments.
                return 0;
            }

            @Override
            public String getCandidateAvatar() {
                // Returns null when no avatar has been stored; the display name below behaves the
                // same way.
                return GKPreferences.getString(Constants.UserInfo.ICON, null);
            }

            @Override
            public boolean getCanpush() {
                // With no stored setting, push is allowed.
                return GKPreferences.getBoolean(Constants.Settings.CAN_PUSH, true);
            }

            @Override
            public String getCandidateDisplayname() {
                return GKPreferences.getString(Constants.UserInfo.REAL_NAME, null);
            }

            @Override
            public void onInterviewGuideClick(double lantitude, double longitude) {
                super.onInterviewGuideClick(lantitude, longitude);
            }

            // 收到新消息通知未读消息
            @Override
            public void receiveNewMessage() {
                // One event is posted for every new message that arrives.
                EventBus.getDefault().post(new NewMsgInfoEvent());
            }
        });
    }

    /**
     * 用登录时保存的环信账号登录 IM；没有账号或已是该账号时不做事
     */
    public void initEaseIM(Context context) {
        // Credentials are read from the keys that logout clears, so after logout this method
        // returns without logging in.
        final String username = GKPreferences.getString("ease_username", null);
        String password = GKPreferences.getString("ease_password", null);
        // Skips login if either credential is missing, or if the SDK already holds a session for
        // this same user; a session for a different user goes on to a new login.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                || (isLoggedIn() && username.equals(EMClient.getInstance().getCurrentUser()))) {
            return;
        }
        // The login is asynchronous; nothing after this call waits for its result.
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Saved under a separate key from ease_username; logout clears both.
                GKPreferences.putString("logged_ease_username", username);
                setCurrentUserName(username);
                // Registration only happens after a successful login, and the flag keeps repeated
                // logins from adding more listeners.
                registerGroupAndContactListener();
                // The nickname comes from the stored real name, or empty text when none was saved.
                EMClient.getInstance().updateCurrentUserNick(GKPreferences.getString("real_name", ""));
            }

            @Override
            public void onError(int code, String error) {
                // Failures are only reported through GKUtils.dazhi; no retry is made here, so the
                // next initEaseIM call tries again.
                GKUtils.dazhi("环信登录失败：" + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 已登录时以用户 id 注册推送别名
     */
    public void initJPush(Context context) {
        // Push setup is skipped entirely for a logged-out user; calling again after login performs
        // it.
        if (GKUtils.isLogin()) {
            GKUtils.initPush(context);
        }
    }

    /**
     * 把当前版本报给服务端，需要更新时提示去下载
     */
    public void checkVersionUpdate(final Activity activity) {
        // Request body: the app version, an os field, and the SDK level sent as a string.
        Map<String, Object> params = new HashMap<>();
        params.put("client_version", GKUtils.getVersion(activity));
        params.put("os", "1");
        params.put("os_version", "" + Build.VERSION.SDK_INT);
        // Posted under the request tag "APP_VERSION".
        GKHttpApi.getInstance().post(activity, GKApi.APP_VERSION, params, "APP_VERSION", false, new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject detail = response.optJSONObject("detail");
                // Returns quietly when the response has no detail object, when need_update is
                // false or missing, or when the activity is finishing, so no dialog is attached to
                // a closing screen.
                if (detail == null || !detail.optBoolean("need_update") || activity.isFinishing()) {
                    return;
                }
                // optString yields empty text when the url is absent; the click handler below then
                // skips starting the view intent.
                final String url = detail.optString("url");
                // The description falls back to a default text when the server omits it.
                new MaterialDialog.Builder(activity).title("发现新版本")
                        .content(detail.optString("description", "有新版本可以更新"))
                        .positiveText("更新").negativeText("以后再说")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (!TextUtils.isEmpty(url)) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }
                        }).show();
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // A failed check is only logged; the user sees nothing.
                GKUtils.dazhi("版本检查失败：" + error);
            }
        });
    }

    /**
     * 退出 IM 账号，清掉登录时保存的环信账号和 token
     */
    public void logout(Context context) {
        // Local preferences are cleared right after this call, whatever the SDK logout does.
        EMClient.getInstance().logout(true);
        GKPreferences.putString("logged_ease_username", null);
        GKPreferences.putString("ease_username", null);
        GKPreferences.putString("ease_password", null);
        // The stored token is removed along with the IM credentials.
        GKPreferences.putString("token", null);
        mCurrentUserName = null;
        // Also resets the notifier that init configured.
        EaseUI.getInstance().getNotifier().reset();
    }

    public boolean isLoggedIn() {
        // Delegates to the SDK's saved-session check; initEaseIM uses it to avoid logging in twice
        // as the same user.
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        mCurrentUserName = username;
    }

    public String getCurrentUsernName() {
        // Before a login in this process, or after logout, falls back to the SDK's current user.
        return mCurrentUserName != null ? mCurrentUserName : EMClient.getInstance().getCurrentUser();
    }

    /**
     * 登录后注册一次消息监听，新消息转给宿主的 GKIMUserInfoBridge
     */
    public synchronized void registerGroupAndContactListener() {
        // Checked and set under the method lock, so two threads finishing login at once still
        // register one listener.
        if (mListenerRegistered) {
            return;
        }
        mListenerRegistered = true;
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Called once per delivered batch, however many messages the list holds; the
                // messages themselves are not passed on.
                GKIMUserInfoBridge.getInstance().receiveNewMessage();
            }
        });
    }
}
