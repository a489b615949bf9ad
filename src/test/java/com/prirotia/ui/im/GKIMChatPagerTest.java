/*
 * Opens GKIMChatPager as a freshly logged-in candidate who has applied to job 1, with incoming
 * messages fed into the IM conversation with that job's manager. It covers every message display
 * mode, sending, unread state, offer answers, the robot interview history and sharing. GKServer
 * starts once for the class, and setUp builds a new user, IM session, application and conversation
 * for every test; tearDown logs IM out again. Messages are delivered before the screen opens so
 * that the list already holds them. Rows are rendered through the list adapter, and await polls
 * the main looper because server replies and IM events arrive asynchronously.
 */
package com.prirotia.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.ReactInstanceManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.GKIMUserInfoBridge;
import com.hyphenate.easeui.UserInfoBridgeSimpleAdapter;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.MainApplication;
import com.prirotia.R;
import com.prirotia.hyphenate.GKIMHelper;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.UserServer;
import com.prirotia.ui.main.GKMainActivity;
import com.prirotia.ui.webview.GKLotteryPager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** The chat screen against the stand-in server and the in-memory IM, as its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class GKIMChatPagerTest {
    /**
     * Static so it keeps counting across test instances, giving each setUp a phone number no
     * earlier test used: the first gives "13800000001", the second "13800000002".
     */
    private static int sUsers;
    /**
     * Set once in startServer; every setUp builds the host URL from it.
     */
    private static int sPort;

    /**
     * Stays null until login in setUp, so the auth/code and login requests go out without an
     * Authorization header.
     */
    private String mToken;
    private String mApplication;
    private String mManager;
    private EMConversation mConversation;

    @BeforeClass
    public static void startServer() throws Exception {
        // GKServer.start(0) returns the port that stopServer's matching GKServer.stop releases
        // after the last test.
        sPort = GKServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        GKServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Must come before the first call, since call builds every URL from GKApi.HOST.
        GKApi.setHost("http://127.0.0.1:" + sPort + "/");
        String phone = "1380000000" + (++sUsers);
        // Requests a code first; login then uses the code that GKServer.smsCode returns for this
        // phone.
        call("POST", "auth/code", new JSONObject().put("phone", phone));
        JSONObject user = call("POST", "login", new JSONObject().put("phone", phone)
                .put("verify_code", GKServer.smsCode(phone)));
        mToken = user.getString("token");
        // Written to GKPreferences before initEaseIM and before any screen opens;
        // theRobotInterviewHistoryIsShownOnce reads the IM username and password back from here.
        GKPreferences.putString("token", mToken);
        GKPreferences.putString("candidate_id", user.getString("id"));
        GKPreferences.putString("real_name", "小王");
        GKPreferences.putString("ease_username", user.getJSONObject("huanxin").getString("username"));
        GKPreferences.putString("ease_password", user.getJSONObject("huanxin").getString("password"));
        GKIMHelper.getInstance().initEaseIM(MainApplication.getInstance());
        // Applying to job 1 yields the application id, used as the message tag, and the manager's
        // IM username, which is the chat partner in every test.
        JSONObject applied = call("POST", "job/apply", new JSONObject().put("job_id", "1"));
        mApplication = applied.getString("application_id");
        mManager = applied.getJSONObject("manager_huanxin_info").getString("username");
        // The last argument creates the conversation if it does not exist yet, so mConversation is
        // never null even before any message.
        mConversation = EMClient.getInstance().chatManager()
                .getConversation(mManager, EMConversation.EMConversationType.Chat, true);
        MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
        // Clearing after the React context starts leaves getRecord holding only what each test
        // triggers.
        ReactInstanceManager.clearRecord();
    }

    @After
    public void tearDown() {
        // Logging out ends this test's IM session so the next setUp's initEaseIM starts without
        // it.
        GKIMHelper.getInstance().logout(MainApplication.getInstance());
    }

    @Test
    public void opensTheChatWithThePositionBarAndShowsEachDisplayMode() throws Exception {
        // Delivered in this order, the six messages become rows 0 to 5: plain text, position
        // history, a two-card recommendation, an offer, a single web card (type 2001) and three
        // web cards (type 2002).
        deliver("你好", null, null);
        deliver("您申请了茶饮师", "extend_is_position_history", true);
        JSONArray jobs = new JSONArray().put(card("7", 1)).put(card("8", 9));
        deliver("为你推荐", "extend_attr_job_recommend", true)
                .setAttribute("extend_attr_job_recommend_content", jobs.toString());
        // deliver stores the Integer 1, so the offer attribute is an int.
        deliver("录用通知", "extend_attr_accept_offer", 1);
        JSONObject web = new JSONObject().put("title", "抽奖").put("subtitle", "转发有奖").put("ref_url", "http://127.0.0.1/a");
        deliver("活动", "extend_attr_rich_content_type", 2001)
                .setAttribute("extend_attr_rich_content", new JSONArray().put(web).toString());
        deliver("活动们", "extend_attr_rich_content_type", 2002)
                .setAttribute("extend_attr_rich_content", new JSONArray().put(web).put(web).put(web).toString());

        // Opened only after all deliveries, so the list is built with the six messages already in
        // it.
        GKIMChatPager pager = open();
        assertEquals("店长", text(pager, R.id.im_title_txt));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.rl_position).getVisibility());
        assertEquals("茶饮师", text(pager, R.id.tv_position_name));
        assertEquals(GKUtils.concatSalary(4500, 6000, "元"), text(pager, R.id.tv_position_money));
        assertEquals(R.drawable.ic_salary_type_month, shadowOf(pager.findViewById(R.id.img_money_type).getBackground()).getCreatedFromResId());
        // 第一次打开这个申请的聊天时自动发出一条消息
        assertEquals(pager.getString(R.string.auto_message_new_job, "茶饮师"), body(mConversation.getLastMessage()));

        // The automatic message is added after the six delivered ones, so they keep indices 0 to
        // 5.
        assertEquals("你好", text(row(pager, 0), R.id.tv_chatcontent));
        View history = row(pager, 1);
        assertEquals("您申请了茶饮师", text(history, R.id.tv_history_content));
        // A position-history row shows only the history text, with the normal chat text hidden.
        assertEquals(View.GONE, history.findViewById(R.id.tv_chatcontent).getVisibility());
        ViewGroup cards = (ViewGroup) row(pager, 2).findViewById(R.id.ll_job_recommend);
        assertEquals(2, cards.getChildCount());
        assertEquals(View.VISIBLE, row(pager, 3).findViewById(R.id.offer_accept).getVisibility());
        ViewGroup single = (ViewGroup) row(pager, 4).findViewById(R.id.ll_job_recommend);
        assertEquals(1, single.getChildCount());
        // The card count follows the number of entries in extend_attr_rich_content: one for the
        // 2001 message, three for the 2002 message.
        assertEquals(3, ((ViewGroup) row(pager, 5).findViewById(R.id.ll_job_recommend)).getChildCount());

        // 岗位卡片：岗位详情交给 JS，回到主界面
        cards.getChildAt(0).performClick();
        // The first card is job "7"; its click must pass that jobId to JS and start
        // GKMainActivity.
        assertTrue(ReactInstanceManager.getRecord().toString().contains("\"jobId\":\"7\""));
        assertEquals(GKMainActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        // 网页卡片
        single.getChildAt(0).performClick();
        Intent lottery = shadowOf(pager).getNextStartedActivity();
        assertEquals(GKLotteryPager.class.getName(), lottery.getComponent().getClassName());
        // The web card passes its ref_url on as the share_url extra.
        assertEquals("http://127.0.0.1/a", lottery.getStringExtra("share_url"));

        // 打电话：确认后报给服务端再拨号
        pager.findViewById(R.id.layout_call).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the confirm dialog leads to an ACTION_CALL intent.
        Intent dial = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The server event is awaited because it arrives after the dial intent; lastEvent reads
        // the newest interview event of this application.
        await(() -> lastEvent().equals("拨打了门店电话"));

        // 岗位栏：记下这个聊天，岗位详情交给 JS
        ReactInstanceManager.clearRecord();
        // The position bar records the manager and application in GKPreferences, hands the job to
        // JS with jobFrom 2, and finishes the chat.
        pager.findViewById(R.id.rl_position).performClick();
        assertTrue(ReactInstanceManager.getRecord().toString().contains("\"jobFrom\":2"));
        assertEquals(mManager, GKPreferences.getString("cace_to_user_id"));
        assertEquals(mApplication, GKPreferences.getString("cace_to_user_app_id"));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void opensTheChatWhenThePositionAnswerHasNoStoreCompanyJobOrSalaryInfo() throws Exception {
        // Points GKApi at the URL that UserServer.answering returns for this JSON, so the position
        // request yields only a position_name; the screen must still open and show it.
        GKApi.setHost(UserServer.answering("{\"position_name\":\"茶饮师\"}"));
        assertEquals("茶饮师", text(open(), R.id.tv_position_name));
    }

    @Test
    public void sendsATextAndShowsAnIncomingMessageCountedUnreadUntilRead() throws Exception {
        // An array so the anonymous listener can increment it.
        final int[] news = {0};
        GKIMUserInfoBridge.getInstance().setUserInfoBridge(new UserInfoBridgeSimpleAdapter() {
            @Override
            public void receiveNewMessage() {
                news[0]++;
            }
        });
        ActivityController<GKIMChatPager> controller = openController();
        GKIMChatPager pager = controller.get();
        ((EditText) pager.findViewById(R.id.et_sendmessage)).setText("我明天可以面试");
        pager.findViewById(R.id.btn_send).performClick();
        // Read right after the click: the sent message already has SUCCESS status and carries the
        // application id as its tag.
        EMMessage sent = mConversation.getLastMessage();
        assertEquals("我明天可以面试", body(sent));
        assertEquals(mApplication, sent.getStringAttribute("extend_attr_message_tag", null));
        assertEquals(EMMessage.Status.SUCCESS, sent.status());

        deliver("好的，明天见", null, null);
        // Idling lets the delivered message reach the open list before its last row is read.
        idle();
        ListView list = (ListView) pager.findViewById(R.id.message_list);
        assertEquals("好的，明天见", text(row(pager, list.getAdapter().getCount() - 1), R.id.tv_chatcontent));
        // While the chat is open an incoming message is read at once.
        assertFalse(mConversation.getLastMessage().isUnread());
        // After destroy no chat screen is open, so the next delivery stays unread.
        controller.pause().stop().destroy();

        deliver("记得带身份证", null, null);
        assertTrue(mConversation.getLastMessage().isUnread());
        // The listener ran once for each of the two delivered messages, whether the chat was open
        // or not.
        assertEquals(2, news[0]);
        // Reopening the chat marks the waiting message read.
        open();
        assertFalse(mConversation.getLastMessage().isUnread());
    }

    @Test
    public void acceptingAndRefusingAnOfferAnswerTheServer() throws Exception {
        deliver("录用通知", "extend_attr_accept_offer", 1);
        GKIMChatPager pager = open();
        // Row 0 is the offer message; accepting makes the chat send the auto_message_accept_offer
        // text, which is awaited.
        row(pager, 0).findViewById(R.id.offer_accept).performClick();
        await(() -> pager.getString(R.string.auto_message_accept_offer).equals(body(mConversation.getLastMessage())));
        assertEquals("已确认面试", lastEvent());

        // Refusing ends in a finished chat, a toast and a "已拒绝：1" event on the server.
        row(pager, 0).findViewById(R.id.offer_refuse).performClick();
        await(pager::isFinishing);
        assertEquals("已自动帮你撤销该申请", ShadowToast.getTextOfLatestToast());
        assertEquals("已拒绝：1", lastEvent());
    }

    @Test
    public void theRobotInterviewHistoryIsShownOnce() throws Exception {
        // A robot interview for job 2 gives its own application id, used below as the message tag.
        JSONObject robot = call("POST", "robot/interview", new JSONObject().put("job_id", "2"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IMParams params = new IMParams();
        params.setUsername(GKPreferences.getString("ease_username"));
        params.setPassword(GKPreferences.getString("ease_password"));
        params.setTouser(mManager);
        params.setMessageTagId(robot.getString("application_id"));
        // The first startIMChat is awaited because the activity starts only later; the second
        // call, made with the same params, must also start one.
        IMHelper.getInstance().startIMChat(caller, params, null);
        Intent chat = await(() -> shadowOf(caller).getNextStartedActivity());
        IMHelper.getInstance().startIMChat(caller, params, null);
        assertNotNull(shadowOf(caller).getNextStartedActivity());

        // The chat is built from the intent of the first call only.
        GKIMChatPager pager = Robolectric.buildActivity(GKIMChatPager.class, chat).setup().get();
        await(() -> pager.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        View row = row(pager, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.robot_message_container).getVisibility());
        ViewGroup transcript = (ViewGroup) row.findViewById(R.id.robot_message_detail_container);
        // Fetches the same transcript from the server to compare its length and first entry with
        // the rendered rows.
        JSONArray history = call("GET", "robot/im_history?username=u&tag=" + params.getMessageTagId(), null).getJSONArray("detail");
        assertEquals(history.length(), transcript.getChildCount());
        assertEquals(history.getJSONObject(0).getString("msg_content"), text(transcript.getChildAt(0), R.id.tv_chatcontent));
        // Counts messages flagged extend_attr_robot (0 when absent); two startIMChat calls plus
        // opening must leave exactly one.
        int robots = 0;
        for (EMMessage message : mConversation.getAllMessages()) {
            robots += message.getIntAttribute("extend_attr_robot", 0);
        }
        assertEquals(1, robots);
    }

    @Test
    public void sharesThroughThePickerAndReportsTheClick() throws Exception {
        GKIMChatPager pager = open();
        pager.findViewById(R.id.layout_share).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(pager).getNextStartedActivityForResult();
        // The share button opens the picker for a result with request code 111.
        assertEquals(111, picker.requestCode);
        // Waits for the first server report that has an attrs object, which must name the click
        // and this page.
        JSONObject report = await(() -> GKServer.reports().stream().filter(r -> r.has("attrs")).findFirst().orElse(null));
        assertEquals("click_pig", report.getJSONObject("attrs").getString("element_id"));
        assertEquals("GKIMChatPager", report.getJSONObject("attrs").getString("page_name"));

        GKShareActivity share = Robolectric.buildActivity(GKShareActivity.class, picker.intent).setup().get();
        assertEquals(View.GONE, share.findViewById(R.id.share_qq_ll).getVisibility());
        // 封面图：从服务端取来并记下
        assertEquals(View.VISIBLE, share.findViewById(R.id.img_position_poster).getVisibility());
        // The cover path is saved asynchronously, so the test waits until the stored value ends
        // with the file name.
        await(() -> GKPreferences.getString("collect_praise_pic", "").endsWith("files/collect_praise_pic.png"));
        share.findViewById(R.id.share_wx_ll).performClick();
        // Picking WeChat finishes the picker with RESULT_OK and share_type WEIXIN.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        assertEquals(SHARE_MEDIA.WEIXIN, result.getSerializableExtra("share_type"));

        // Passes the picker's result back to the chat as if it had returned, which triggers the
        // share and the JS report.
        shadowOf(pager).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertTrue(UMShareAPI.getShares().toString().contains("&brand=鲜茶坊&store=鲜茶坊南京东路店&position=茶饮师"));
        assertTrue(ReactInstanceManager.getRecord().toString().contains("\"platform\":1"));
    }

    private GKIMChatPager open() throws Exception {
        return openController().get();
    }

    /** Opens the chat as RNChatManager.openChatPager does. */
    private ActivityController<GKIMChatPager> openController() throws Exception {
        // The extras name the partner, both display names and avatars, the application tag and
        // chat type 1.
        Intent intent = new Intent(MainApplication.getInstance(), GKIMChatPager.class)
                .putExtra("userId", mManager)
                .putExtra("extend_attr_to_displayname", "店长")
                .putExtra("extend_attr_to_avatar", "")
                .putExtra("extend_attr_from_displayname", "小王")
                .putExtra("extend_attr_from_avatar", "")
                .putExtra("extend_attr_message_tag", mApplication)
                .putExtra("chatType", 1);
        // setup() alone is not enough: the fragment in R.id.container appears later, so the test
        // waits for it and then idles once more to run the work it posted.
        final ActivityController<GKIMChatPager> controller = Robolectric.buildActivity(GKIMChatPager.class, intent).setup();
        await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
        idle();
        return controller;
    }

    /**
     * Only Boolean and Integer values become attributes; with null or any other type the message
     * stays plain, and callers set string attributes on the returned message afterwards.
     */
    private EMMessage deliver(String text, String key, Object value) {
        EMMessage message = EMMessage.createTxtReceiveMessage(text, mManager);
        if (value instanceof Boolean) {
            message.setAttribute(key, (Boolean) value);
        } else if (value instanceof Integer) {
            message.setAttribute(key, (Integer) value);
        }
        EMClient.getInstance().chatManager().deliverMessage(message);
        return message;
    }

    /**
     * Builds one recommended job in the shape the recommendation rows read: position, store name,
     * salary type and text, and job id.
     */
    private static JSONObject card(String jobId, int salaryType) throws Exception {
        return new JSONObject().put("position_name", "店员").put("store_info", new JSONObject().put("name", "南京东路店"))
                .put("salary_info", new JSONObject().put("salary_type", salaryType).put("salary_text", "面议"))
                .put("job_info", new JSONObject().put("id", jobId));
    }

    private static View row(GKIMChatPager pager, int position) {
        ListView list = (ListView) pager.findViewById(R.id.message_list);
        // Passing a null convertView makes the adapter inflate a fresh row for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Object parent, int id) {
        // parent must be an Activity or a View; anything else fails the cast.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String body(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    /**
     * Returns the text of the last interview event for this application; with no events the index
     * is -1 and getJSONObject throws.
     */
    private String lastEvent() throws Exception {
        JSONArray events = call("GET", "interview/list?application=" + mApplication, null).getJSONArray("results");
        return events.getJSONObject(events.length() - 1).getString("text");
    }

    /**
     * Sends the token once setUp has one and writes any body as UTF-8 JSON; the reply must be a
     * JSON object.
     */
    private JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(GKApi.HOST + path).openConnection();
        connection.setRequestMethod(method);
        if (mToken != null) {
            connection.setRequestProperty("Authorization", "Token " + mToken);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status from the server, so a failed request fails the
        // test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper in this test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the value is there (true or not null), for up to five seconds. */
    private static <T> T await(Callable<T> value) throws Exception {
        // Each round idles first so posted work runs before the check; null and Boolean.FALSE mean
        // "not yet", any other value is returned, such as the Intent awaited in the robot test.
        for (int i = 0; i < 250; i++) {
            idle();
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
