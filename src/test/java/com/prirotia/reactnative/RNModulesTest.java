/*
 * Calls the React Native modules by name, the way JS would, through the host that the application
 * creates. Each test starts GKServer and builds GKMainActivity. It then checks preferences,
 * started Intents, IM and push state, and the record of calls sent to JS. Methods that answer take
 * a trailing Callback: ask adds one and pumps the main looper until it fires. login gets a real
 * login answer from the server over HTTP and passes it to the module.
 */
package com.prirotia.reactnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.MainApplication;
import com.prirotia.R;
import com.prirotia.Start;
import com.prirotia.reactnative.event.RNEvent;
import com.prirotia.reactnative.webview.NativeJs;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity.GKMyApplyPager;
import com.prirotia.ui.activity2.UserServer;
import com.prirotia.ui.im.GKIMChatPager;
import com.prirotia.ui.main.GKMainActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The React Native modules, called as JS calls them through the modules the host created. */
@RunWith(RobolectricTestRunner.class)
public class RNModulesTest {
    private GKMainActivity mActivity;
    private ReactInstanceManager mHost;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server; tearDown stops it.
        Start.startServer();
        // Building the main screen makes the application set up its React host, which mHost is
        // then read from.
        mActivity = Robolectric.buildActivity(GKMainActivity.class).setup().get();
        mHost = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        // Clears calls recorded during startup, so each test sees only its own.
        ReactInstanceManager.clearRecord();
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void loginStoresTheUserThenStartsPushAndIMAndLogoutLastsANewStart() throws Exception {
        JSONObject user = login();
        assertEquals(user.getString("token"), GKPreferences.getString("token"));
        assertEquals(user.getString("id"), GKPreferences.getString("candidate_id"));
        // login also stores the IM name of the helper account.
        assertEquals("小助手", GKPreferences.getString("little_gikooer_im_username"));
        String im = user.getJSONObject("huanxin").getString("username");
        assertEquals(im, EMClient.getInstance().getCurrentUser());
        // The push alias is the user id, with no tags.
        assertTrue(JPushInterface.getCalls().contains("setAliasAndTags(" + user.getString("id") + ", null)"));

        // logout signs out of IM and sends JS a common event of type 3.
        mHost.callNativeMethod("RNCorrespond", "logout");
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(ReactInstanceManager.getRecord().toString().contains("receiveCommonEvent, {type=3"));
        // A fresh start of the main screen must not sign back in: the IM user and the token both
        // stay cleared.
        Robolectric.buildActivity(GKMainActivity.class).setup();
        assertNull(EMClient.getInstance().getCurrentUser());
        assertNull(GKPreferences.getString("token"));
    }

    @Test
    public void redPacketServiceAnswersUnpaid() throws Exception {
        // With no payment service the token is empty and opening a packet answers "error". No
        // dialog is left showing, and the change balance is 0.00.
        assertArrayEquals(new Object[]{""}, ask("RNCorrespond", "getRedPacketToken"));
        assertArrayEquals(new Object[]{"error"}, ask("RNCorrespond", "openRedPacket", "p1", "u1"));
        idle();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(new Object[]{"0.00"}, ask("RNCorrespond", "getChangeMoney"));
    }

    @Test
    public void switchesPagersAndOpensTheScreensJsAsksFor() throws Exception {
        // Opening the map pager also stores the avatar URL under icon.
        mHost.callNativeMethod("RNCorrespond", "openTencentMapPager", "110000", "http://127.0.0.1/me.png");
        assertEquals("http://127.0.0.1/me.png", GKPreferences.getString("icon"));
        // 返回：先报告当前页，再回到主页面
        assertArrayEquals(new Object[]{"map"}, ask("RNCorrespond", "onBackPress"));
        assertArrayEquals(new Object[]{"main"}, ask("RNCorrespond", "onBackPress"));
        // detailBack goes back to the map pager, and showMainPager to the main pager, as the
        // following onBackPress answers show.
        mHost.callNativeMethod("RNCorrespond", "detailBack");
        assertArrayEquals(new Object[]{"map"}, ask("RNCorrespond", "onBackPress"));
        mHost.callNativeMethod("RNCorrespond", "showMainPager");
        assertArrayEquals(new Object[]{"main"}, ask("RNCorrespond", "onBackPress"));

        mHost.callNativeMethod("RNCorrespond", "openRoutePager", "南京东路100号");
        // The route screen is started from the application context, so its Intent is read from the
        // application's shadow.
        Intent route = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals("com.prirotia.ui.route.GKRouteMapPager", route.getComponent().getClassName());
        assertEquals("南京东路100号", route.getStringExtra("interview_address"));

        GKPreferences.putString("cace_to_user_id", "manager_1");
        GKPreferences.putString("cace_to_user_app_id", "7");
        // jobDetailBack opens a chat from the ids stored under cace_to_user_id and
        // cace_to_user_app_id, and flags it with cace_to_user_cace.
        mHost.callNativeMethod("RNCorrespond", "jobDetailBack");
        Intent chat = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("manager_1", chat.getStringExtra("userId"));
        assertEquals("7", chat.getStringExtra("extend_attr_message_tag"));
        assertTrue(chat.getBooleanExtra("cace_to_user_cace", false));

        // userId comes from the first argument and extend_attr_from_displayname from the fourth.
        mHost.callNativeMethod("RNChatManager", "openChatPager", "manager_2", "店长", "", "小王", "", "8");
        chat = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("manager_2", chat.getStringExtra("userId"));
        assertEquals("小王", chat.getStringExtra("extend_attr_from_displayname"));

        mHost.callNativeMethod("RNChatManager", "showWithDrawalView");
        assertEquals("com.easemob.redpacketui.ui.activity.RPChangeActivity",
                shadowOf(MainApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadImagePicksCropsUploadsAndHandsTheUrlToJs() throws Exception {
        login();
        // Holds whatever the upload callback receives. The loop below waits for it to be set.
        final Object[][] url = {null};
        mHost.callNativeMethod("RNCorrespond", "uploadImage", (Callback) values -> url[0] = values);
        MaterialDialog source = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source dialog picks from the gallery.
        source.onItemSelected(source, new View(mActivity), 0, "从相册选择", false);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 400 pixel JPEG is returned as the picked photo; the module must start a crop on it.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("photo.jpg", 400))));
        Intent crop = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The 160 pixel crop result is uploaded. The loop waits up to 500 rounds of 20 ms for the
        // URL.
        shadowOf(mActivity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("crop.jpg", 160))));
        for (int i = 0; i < 500 && url[0] == null; i++) {
            idle();
            Thread.sleep(20);
        }
        String icon = (String) url[0][0];
        // The returned URL must have the bucket prefix and end in .png, and the same URL is stored
        // under icon.
        assertTrue(icon, icon.startsWith("http://iap-bucket.qiniudn.com/") && icon.endsWith(".png"));
        assertEquals(icon, GKPreferences.getString("icon"));

        // 拍照：相机写进 EXTRA_OUTPUT 的文件，再去裁剪
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mHost.callNativeMethod("RNCorrespond", "uploadImage", (Callback) values -> url[0] = values);
        source = (MaterialDialog) ShadowDialog.getLatestDialog();
        source.onItemSelected(source, new View(mActivity), 1, "拍照", false);
        Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns no data. The module reads the file it named in EXTRA_OUTPUT and goes
        // straight to cropping.
        shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(mActivity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void appInfoAndCurrentLocation() throws Exception {
        // The answer starts with version code 1, version name 1.0 and channel "official".
        assertEquals(Arrays.asList(1, "1.0", "official"), Arrays.asList(ask("RNCorrespond", "getAppInfo")).subList(0, 3));
        // Lets the location arrive before it is asked for.
        Start.settle(500);
        Object[] location = ask("RNCorrespond", "getCurrentLocation");
        // The answer is a city code followed by the city name.
        assertEquals("310000", location[0]);
        assertEquals("上海", location[1]);
    }

    @Test
    public void conversationListJoinsTheServersApplicationsWithTheChats() throws Exception {
        JSONObject user = login();
        String token = user.getString("token");
        // Applying for job 1 creates an application, and the manager's IM account becomes the chat
        // partner.
        JSONObject applied = UserServer.call("POST", GKApi.HOST + "job/apply", "job_id=1", token);
        String applicationId = applied.getString("application_id");
        String manager = applied.getJSONObject("manager_huanxin_info").getString("username");
        // One incoming message has no tag and the other carries the application id under
        // extend_attr_message_tag.
        EMClient.getInstance().chatManager().deliverMessage(EMMessage.createTxtReceiveMessage("欢迎", manager));
        EMMessage tagged = EMMessage.createTxtReceiveMessage("明天来面试", manager);
        tagged.setAttribute("extend_attr_message_tag", applicationId);
        EMClient.getInstance().chatManager().deliverMessage(tagged);

        // JS 把服务端的申请按门店分组后交给 getAllConversation
        JSONObject application = UserServer.call("GET", GKApi.HOST + "user/apply", null, token).getJSONArray("results").getJSONObject(0);
        // Copies the first IM contact into manager_huanxin_info, the field the conversation list
        // is built from.
        application.put("manager_huanxin_info", application.getJSONArray("huanxin_info").get(0));
        JSONObject store = new JSONObject().put("name", application.getString("store_name"))
                .put("application_list", new JSONArray().put(application));
        // The store without applications is passed first. The answer still lists both stores, with
        // the store that has the application first.
        JSONObject none = new JSONObject().put("name", "没有申请的门店").put("application_list", new JSONArray());
        JSONObject list = new JSONObject((String) ask("RNChatManager", "getAllConversation",
                new JSONObject().put("results", new JSONArray().put(none).put(store)).toString())[0]);
        assertEquals("小助手", list.getJSONObject("gikoo").getString("realname"));
        assertEquals(1, list.getInt("total_unread"));
        assertEquals(2, list.getJSONArray("results").length());
        JSONObject detail = list.getJSONArray("results").getJSONObject(0).getJSONArray("details").getJSONObject(0);
        // The store's first detail is the application, with the tagged message as its last
        // message.
        assertEquals(applicationId, detail.getString("id"));
        assertEquals("明天来面试", detail.getString("message"));
        assertEquals(manager, detail.getString("hx_username"));
    }

    @Test
    public void sharesReportTheirOutcome() throws Exception {
        mHost.callNativeMethod("RNShareManager", "shareToWechat", "招聘", "好工作", "", "http://127.0.0.1/s");
        mHost.callNativeMethod("RNShareManager", "shareToWechatCircle", "招聘", "好工作", "", "http://127.0.0.1/s");
        mHost.callNativeMethod("RNShareManager", "shareToSina", "招聘", "好工作", "", "http://127.0.0.1/s");
        mHost.callNativeMethod("RNShareManager", "shareToQQ", "招聘", "好工作", "", "http://127.0.0.1/s");
        // Without the WeChat app installed, the callback variant answers an empty string.
        assertArrayEquals(new Object[]{""}, ask("RNShareManager", "shareToWechatCircleWithCalllback", "招聘", "好工作", "", "http://127.0.0.1/s"));
        // UMShareAPI records each share with its platform name followed by a space.
        String shares = UMShareAPI.getShares().toString();
        for (String platform : new String[]{"WEIXIN ", "WEIXIN_CIRCLE ", "SINA ", "QQ "}) {
            assertTrue(shares, shares.contains(platform));
        }
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = SHARE_MEDIA.WEIXIN_CIRCLE.getAppPackage();
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        // Installs a package under the circle platform's package name, after which the same share
        // answers "true".
        shadowOf(mActivity.getPackageManager()).installPackage(wechat);
        assertArrayEquals(new Object[]{"true"}, ask("RNShareManager", "shareToWechatCircleWithCalllback", "招聘", "好工作", "", "http://127.0.0.1/s"));
    }

    @Test
    public void eventsAndViewsReachJs() throws Exception {
        // Web view poster jumps reach JS as type 1 and poster shares as type 2, with the JSON
        // passed through unchanged.
        new NativeJs().onInappPosterJump("{\"url\":\"a\"}");
        new NativeJs().onNativePosterShare("{\"url\":\"b\"}");
        String record = ReactInstanceManager.getRecord().toString();
        assertTrue(record, record.contains("receiveWebViewEvent, {type=1, params={\"url\":\"a\"}}"));
        assertTrue(record, record.contains("receiveWebViewEvent, {type=2, params={\"url\":\"b\"}}"));
        RNEvent events = GKReactNativeController.getController().getGKReactNativePackage().getRNEvent();
        events.sendOpenWalletPagerEvent();
        // The store share poster becomes a common event of type 1, with its four values as JSON
        // params.
        events.sendIMStoreSharePosterEvent("tea", "3", "7", 1);
        record = ReactInstanceManager.getRecord().toString();
        assertTrue(record, record.contains("receiveOpenWalletPagerEvent, {}"));
        assertTrue(record, record.contains("receiveCommonEvent, {type=1, params={\"domain\":\"tea\",\"storeId\":\"3\",\"positionId\":\"7\",\"platform\":1}}"));

        DatePicker date = (DatePicker) mHost.createView("GKDatePickView", mActivity);
        mHost.getViewManager("GKDatePickView").updateProperty(date, "date", "2026-03-05");
        // DatePicker months count from zero, so the third month reads 2.
        assertEquals(2, date.getMonth());
        // Month 3 from the picker is reported to JS as month 04, one-based and zero-padded.
        date.updateDate(2026, 3, 9);
        assertTrue(ReactInstanceManager.getRecord().toString().contains("GKDatePickViewValueChanged, {date=2026-04-09}"));
        // The change event reaches JS under the prop name onDateChange.
        assertEquals("onDateChange", ((java.util.Map) mHost.getViewManager("GKDatePickView")
                .getExportedCustomDirectEventTypeConstants().get("GKDatePickViewValueChanged")).get("registrationName"));

        TextView emoji = (TextView) mHost.createView("EmojiView", mActivity);
        mHost.getViewManager("EmojiView").updateProperty(emoji, "text", "你好");
        assertEquals("你好", emoji.getText().toString());
    }

    @Test
    public void pushAndChatExtrasAreKeptOnAColdStartAndActedOnLater() throws Exception {
        String push = "{\"type\":\"job\",\"id\":\"3\"}";
        // save_pending_im_params asks the main screen to keep the chat extras for JS instead of
        // opening the chat.
        Intent start = new Intent(MainApplication.getInstance(), GKMainActivity.class).putExtra("push_params_content", push)
                .putExtra("save_pending_im_params", true).putExtra("userId", "manager_1").putExtra("extend_attr_message_tag", "7");
        ActivityController<GKMainActivity> main = Robolectric.buildActivity(GKMainActivity.class, start).setup();
        // hasPendingParams answers the push JSON and then the chat extras as JSON.
        Object[] pending = ask("RNCorrespond", "hasPendingParams");
        assertEquals(push, pending[0]);
        assertEquals("manager_1", new JSONObject((String) pending[1]).getString("userId"));
        // No type 2 event yet: on a cold start the push waits for JS to ask for it.
        assertFalse(ReactInstanceManager.getRecord().toString().contains("type=2"));
        // A call with true hands over the push and clears it, so the next call answers empty.
        assertArrayEquals(new Object[]{push}, ask("RNCorrespond", "getPendingJPushParams", true));
        assertArrayEquals(new Object[]{""}, ask("RNCorrespond", "getPendingJPushParams", false));
        assertEquals("7", new JSONObject((String) ask("RNCorrespond", "getPendingIMParams", true)[0]).getString("extend_attr_message_tag"));
        // 被挤下线的推送：退出 IM，告诉 JS
        login();
        // A user-type push that arrives while running signs out of IM and tells JS with a type 3
        // event.
        main.newIntent(new Intent().putExtra("push_params_content", "{\"type\":\"user\"}"));
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(ReactInstanceManager.getRecord().toString().contains("receiveCommonEvent, {type=3"));
    }

    @Test
    public void openedPushAndChatNotificationReachTheMainScreen() throws Exception {
        String push = "{\"type\":\"apply\",\"id\":\"1\"}";
        // Opening the notification starts the main screen with the push in its Intent.
        JPushInterface.openNotification(mActivity, push);
        idle();
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        ActivityController<GKMainActivity> main = Robolectric.buildActivity(GKMainActivity.class, opened).setup();
        assertArrayEquals(new Object[]{push}, ask("RNCorrespond", "getPendingJPushParams", true));
        // The same Intent, delivered to a running main screen, goes to JS at once as a type 2
        // event.
        main.newIntent(opened);
        assertTrue(ReactInstanceManager.getRecord().toString().contains("receiveCommonEvent, {type=2, params=" + push));

        // 没开聊天时来的私信：开着的申请页重新加载，点通知经主界面打开聊天
        String token = login().getString("token");
        GKMyApplyPager apply = Robolectric.buildActivity(GKMyApplyPager.class).setup().get();
        // Waits until the apply page shows its empty view, before any application exists.
        UserServer.await(() -> apply.findViewById(R.id.apply_empty_view).getVisibility() == View.VISIBLE);
        String manager = UserServer.call("POST", GKApi.HOST + "job/apply", "job_id=1", token)
                .getJSONObject("manager_huanxin_info").getString("username");
        EMMessage message = EMMessage.createTxtReceiveMessage("明天来面试", manager);
        message.setAttribute("extend_attr_from_displayname", "王店长");
        EMClient.getInstance().chatManager().deliverMessage(message);
        // The incoming message makes the page reload, and it now lists the new application.
        UserServer.await(() -> apply.findViewById(R.id.apply_empty_view).getVisibility() == View.GONE);
        Notification notification = shadowOf((NotificationManager) mActivity.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The ticker is the sender's display name, a colon, and the message text.
        assertEquals("王店长: 明天来面试", notification.tickerText.toString());
        // Tapping the notification goes through the main screen, which then starts the chat with
        // that manager.
        notification.contentIntent.send();
        main.newIntent(shadowOf(mActivity).getNextStartedActivity());
        Intent chat = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GKIMChatPager.class.getName(), chat.getComponent().getClassName());
        assertEquals(manager, chat.getStringExtra("userId"));
        assertEquals("王店长", chat.getStringExtra("extend_attr_to_displayname"));
    }

    /** Logs in on the server, then hands the answer to RNCorrespond.login as JS does. */
    private JSONObject login() throws Exception {
        // Asks the server for an SMS code, reads it back from the server, logs in with it, and
        // passes the answer to RNCorrespond.login.
        String phone = "13700000001";
        UserServer.call("POST", GKApi.HOST + "auth/code", "phone=" + phone, null);
        JSONObject user = UserServer.call("POST", GKApi.HOST + "login", "phone=" + phone + "&verify_code=" + GKServer.smsCode(phone), null);
        mHost.callNativeMethod("RNCorrespond", "login", user.toString());
        return user;
    }

    /** Calls a module method with a last Callback argument as JS does and returns what it answered. */
    private Object[] ask(String module, String method, Object... args) throws Exception {
        final Object[][] answer = {null};
        // Makes the argument array one slot longer and puts the Callback last, where the modules
        // expect it.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Callback) values -> answer[0] = values;
        mHost.callNativeMethod(module, method, all);
        // Waits up to 250 rounds of 20 ms, about 5 seconds. The result is null if no answer came.
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    private static File image(String name, int size) throws Exception {
        // Writes a square JPEG of the given size into external storage, where the picker and crop
        // steps read it.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
