package com.prirotia.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMMessage;
import com.hyphenate.easeui.GKIMUserInfoBridge;
import com.hyphenate.easeui.UserInfoBridgeSimpleAdapter;
import com.easemob.easeui.model.EaseNotifier;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.uikit.HXKitApplication;
import com.easemob.uikit.HXKitHelper;
import com.prirotia.hyphenate.ui.VideoCallActivity;
import com.prirotia.hyphenate.ui.VoiceCallActivity;
import com.prirotia.events.NetworkDetector;
import com.prirotia.events.NewMsgInfoEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.im.utils.IMCache;
import com.prirotia.ui.activity.GKIMChatPager;
import com.prirotia.ui.activity.GKMainPager2;
import com.prirotia.utils.LocationUtil;
import com.prirotia.wxapi.WXUtils;
import com.gikoo5lib.network.NetworkChangedObserver;
import com.gikoo5lib.network.NetworkChangedObserverImpl;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GKApplication extends HXKitApplication {
    /**
     * Null until onCreate has run; instance() returns whatever is stored here.
     */
    private static GKApplication instance = null;

    private NetworkChangedObserver mNetworkChangedObserver;

    public NetworkChangedObserver getNetworkChangedObserver() {
        return mNetworkChangedObserver;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup, so instance() already returns this application for
        // everything called later in onCreate.
        instance = this;
        initIM();

        // The observer is created and registered before it is passed to the detector, and the
        // detector starts only after it holds the observer.
        mNetworkChangedObserver = new NetworkChangedObserverImpl();
        mNetworkChangedObserver.registerNetworkChangedReceiver(getApplicationContext());

        NetworkDetector detector = NetworkDetector.getDetector();
        detector.setNetworkChangedObserver(mNetworkChangedObserver);
        detector.startObserver();

        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(true);
        GKHttpApi.initVolley(getApplicationContext());

        initImageLoader(this);
        initImageLoader(getApplicationContext());
        WXUtils.init();
        initLocation();
    }

    public static synchronized GKApplication instance() {
        return instance;
    }

    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at 3, below the default priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the newest request first, so images requested most recently load before
        // older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.imageDownloader(new BaseImageDownloader(context) {
            @Override
            public InputStream getStream(String imageUri, Object extra) throws IOException {
                // Empty URIs and the literal text "null" return no stream, so no download is
                // attempted for them.
                if (!TextUtils.isEmpty(imageUri) && !"null".equals(imageUri)) {
                    return super.getStream(imageUri, extra);
                }
                return null;
            }
        }).build());
    }

    private void initIM() {
        IMCache.getInstance().init(this);

        // Any failure while setting up the notifier is printed and skipped, so the user info
        // bridge below is still installed.
        try {
            HXKitHelper kitHelper = HXKitHelper.getInstance();
            EaseNotifier notifier = kitHelper.getEaseUI().getNotifier();
            notifier.setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
                @Override
                public String getDisplayedText(EMMessage message) {
                    // 设置状态栏的消息提示，可以根据message的类型做相应提示
                    String ticker = EaseCommonUtils.getMessageDigest(message, HXKitApplication.applicationContext);
                    if (message.getType() == EMMessage.Type.TXT) {
                        // Bracketed tokens of two or three characters become "[表情]": "hi [abc]"
                        // gives "hi [表情]", while "[abcd]" is left unchanged.
                        ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                    }

                    String messageFrom = message.getStringAttribute("extend_attr_from_displayname", null);
                    // An absent name or the literal text "null" falls back to a fixed sender
                    // label.
                    if (TextUtils.isEmpty(messageFrom) || "null".equals(messageFrom)) {
                        messageFrom = "捷库工作招聘方";
                    }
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
                        EMMessage.ChatType chatType = message.getChatType();
                        if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                            intent = new Intent(applicationContext, GKMainPager2.class);
                            intent.putExtra("isFromIM", true);
                            intent.putExtra("userId", message.getFrom());
                            intent.putExtra("extend_attr_message_tag", message.getStringAttribute("extend_attr_message_tag", null));
                            intent.putExtra("chatType", 1);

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
                            if (chatType == EMMessage.ChatType.GroupChat) {
                                intent.putExtra("chatType", 2);
                            } else {
                                intent.putExtra("chatType", 3);
                            }
                        }
                    }
                    return intent;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        GKIMUserInfoBridge.getInstance().setUserInfoBridge(new UserInfoBridgeSimpleAdapter() {
            @Override
            public void receiveInterviewMessage(String msgId, JSONObject message) {

            }

            @Override
            public int getUserIdentity() {
                return 0;
            }

            @Override
            public String getCandidateAvatar() {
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

    private void initLocation() {
        // Location starts by default; it is skipped only when a false value has been stored for
        // IS_LBS_OPEN.
        if (GKPreferences.getBoolean(Constants.Settings.IS_LBS_OPEN, true)) {
            LocationUtil.init(this);
            LocationUtil.startLocation();
        }
    }
}
