/*
 * Opens GKIMChatPager for a real application made by ApplyServer, with the manager's chat username
 * and job id read from im/position. Messages are injected as received through
 * EMChatManager.receiveMessage, and rows are read through the list adapter. Row indexes are offset
 * by mBase, the message count the manager's conversation had before the test. setUp logs the
 * candidate in to EMClient, and tearDown logs out and stops the server, so each test starts its
 * own.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.prirotia.R;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.GKOpenPrizePager;
import com.prirotia.ui.activity2.UserServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The earlier chat screen on the Easemob 2 stand-in, opened as GKStoreDetailPager2 opens it. */
@RunWith(RobolectricTestRunner.class)
public class GKIMChatPagerTest {
    /**
     * Application id; it is sent as the chat's message tag and checked after withdrawal.
     */
    private String mApplication;
    private String mManager;
    private String mJob;
    /**
     * Messages already in the manager's conversation before this test; row and sent-message
     * indexes start after them.
     */
    private int mBase;

    @Before
    public void setUp() throws Exception {
        mApplication = ApplyServer.startWithApplication().getString("id");
        JSONObject position = SearchServer.call("GET", "im/position?application=" + mApplication, null);
        // The manager's chat username is both the conversation key and the userId extra.
        mManager = position.getJSONObject("manager_huanxin_info").getString("username");
        mJob = position.getJSONObject("job_info").getString("id");
        mBase = EMChatManager.getInstance().getConversation(mManager).getAllMsgCount();
        // The callbacks ignore the outcome, and no test step waits for the login to finish.
        EMClient.getInstance().login("oldchat_candidate", "pw", new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
    }

    @After
    public void tearDown() {
        EMClient.getInstance().logout(true);
        GKServer.stop();
    }

    @Test
    public void opensWithThePositionDataAndShowsEachRowMode() throws Exception {
        // Each deliver adds one received message. Its attribute picks the row type: none gives
        // plain text, then position history, robot, job recommendation, offer and interview.
        deliver("你好", null, null);
        deliver("您申请了茶饮师", "extend_is_position_history", true);
        JSONObject line = new JSONObject().put("msg_from", 0).put("msg_content", "请介绍一下自己").put("timestamp", 1L);
        // Robot content is JSON with a "detail" array; each line object there becomes one child of
        // the detail container.
        deliver("", "extend_attr_robot", 1).setAttribute("extend_attr_robot_content",
                new JSONObject().put("detail", new JSONArray().put(line)).toString());
        deliver("为你推荐", "extend_attr_job_recommend", true).setAttribute("extend_attr_job_recommend_content",
                new JSONArray().put(card()).toString());
        deliver("录用通知", "extend_attr_accept_offer", 1);
        // The interview flag is the string "true". The date "2026-12-20 14:30" is shown starting
        // with "12月20日 ".
        deliver("面试邀请", "extend_attr_interview", "true").setAttribute("extend_attr_interview_date", "2026-12-20 14:30");

        GKIMChatPager pager = open();
        assertEquals("店长", ((TextView) pager.findViewById(R.id.im_title_txt)).getText().toString());
        // After opening, the pager's intent carries position data under "positon_data" that
        // includes the job id.
        assertTrue(pager.getIntent().getStringExtra("positon_data").contains(mJob));
        assertEquals("你好", text(row(pager, 0), R.id.tv_chatcontent));
        assertEquals("您申请了茶饮师", text(row(pager, 1), R.id.tv_history_content));
        assertEquals(1, ((ViewGroup) row(pager, 2).findViewById(R.id.robot_message_detail_container)).getChildCount());
        View cards = row(pager, 3).findViewById(R.id.ll_job_recommend);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.store_img_grid).getVisibility());
        assertEquals(View.VISIBLE, row(pager, 4).findViewById(R.id.offer_accept).getVisibility());
        assertTrue(text(row(pager, 5), R.id.interview_date).startsWith("12月20日 "));
    }

    @Test
    public void robotLinesSkipAnEntryThatIsNoObject() throws Exception {
        JSONObject line = new JSONObject().put("msg_from", 0).put("msg_content", "请介绍一下自己").put("timestamp", 1L);
        // The "?" entry is a string, not an object, so only the following line produces a child.
        deliver("", "extend_attr_robot", 1).setAttribute("extend_attr_robot_content",
                new JSONObject().put("detail", new JSONArray().put("?").put(line)).toString());
        GKIMChatPager pager = open();
        assertEquals(1, ((ViewGroup) row(pager, 0).findViewById(R.id.robot_message_detail_container)).getChildCount());
    }

    @Test
    public void sendsATextAndShowsAnIncomingOne() throws Exception {
        GKIMChatPager pager = open();
        ((EditText) pager.findViewById(R.id.et_sendmessage)).setText("我想应聘");
        // The sent message joins the same conversation at index mBase, ahead of the reply
        // delivered next.
        pager.findViewById(R.id.btn_send).performClick();
        deliver("欢迎来面试", null, null);
        // Idling lets the list refresh to show the incoming reply.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EMMessage sent = EMChatManager.getInstance().getConversation(mManager).getAllMessages().get(mBase);
        // The sent message carries the application id taken from the extend_attr_message_tag
        // extra.
        assertEquals(mApplication, sent.getStringAttribute("extend_attr_message_tag", null));
        assertEquals("我想应聘", text(row(pager, 0), R.id.tv_chatcontent));
        assertEquals("欢迎来面试", text(row(pager, 1), R.id.tv_chatcontent));
    }

    @Test
    public void jobCardAndAcceptedOfferOpenTheirScreens() throws Exception {
        deliver("为你推荐", "extend_attr_job_recommend", true).setAttribute("extend_attr_job_recommend_content",
                new JSONArray().put(card()).toString());
        deliver("录用通知", "extend_attr_accept_offer", 1);
        GKIMChatPager pager = open();
        ((ViewGroup) row(pager, 0).findViewById(R.id.ll_job_recommend)).getChildAt(0).performClick();
        Intent detail = shadowOf(pager).getNextStartedActivity();
        assertEquals(GKStoreDetailPager2.class.getName(), detail.getComponent().getClassName());
        assertEquals("job=" + mJob, detail.getStringExtra("job_query"));

        row(pager, 1).findViewById(R.id.offer_accept).performClick();
        // Accepting waits on the server before the prize screen starts, so await polls for the
        // started activity.
        UserServer.await(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent prize = shadowOf(pager).getNextStartedActivity();
        assertEquals(GKOpenPrizePager.class.getName(), prize.getComponent().getClassName());
        assertEquals(mApplication, prize.getStringExtra("id"));
    }

    @Test
    public void refusedOfferWithdrawsTheApplicationAndCloses() throws Exception {
        deliver("录用通知", "extend_attr_accept_offer", 1);
        GKIMChatPager pager = open();
        row(pager, 0).findViewById(R.id.offer_refuse).performClick();
        // Refusing withdraws the application through the server before the page finishes, so await
        // polls for it.
        UserServer.await(pager::isFinishing);
        assertEquals("已自动帮你撤销该申请", ShadowToast.getTextOfLatestToast());
        // After the withdrawal the listed application has status 5.
        assertEquals(5, ApplyServer.application().getInt("status"));
    }

    private GKIMChatPager open() throws Exception {
        // chatType 1 and the display-name and avatar extras are all the pager receives. The
        // manager's username identifies the conversation, and the application id becomes the
        // message tag.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.prirotia", GKIMChatPager.class.getName())
                .putExtra("userId", mManager).putExtra("extend_attr_to_displayname", "店长")
                .putExtra("extend_attr_to_avatar", "").putExtra("extend_attr_message_tag", mApplication)
                .putExtra("chatType", 1).putExtra("extend_attr_from_avatar", "").putExtra("extend_attr_from_displayname", "小王");
        GKIMChatPager pager = Robolectric.buildActivity(GKIMChatPager.class, intent).setup().get();
        // The message list may appear only after setup has run asynchronously, so await polls
        // until it exists.
        UserServer.await(() -> pager.findViewById(R.id.message_list) != null);
        return pager;
    }

    private EMMessage deliver(String text, String name, Object value) {
        // A received text message from the manager to "oldchat_candidate". Tests may set more
        // attributes on the returned message, because rows are built only later, when open() runs.
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, mManager, "oldchat_candidate",
                new TextMessageBody(text));
        if (name != null) {
            message.setAttribute(name, value);
        }
        EMChatManager.getInstance().receiveMessage(message);
        return message;
    }

    private JSONObject card() throws Exception {
        // One image URL makes the card's store image grid visible. The salary uses salary_type 2
        // with a range of 4500 to 6000.
        JSONObject images = new JSONObject().put("url", "http://127.0.0.1/a.png");
        return new JSONObject().put("store_info", new JSONObject().put("name", "人民广场店")).put("position_name", "茶饮师")
                .put("salary_info", new JSONObject().put("salary_type", 2).put("min_salary", 4500).put("max_salary", 6000))
                .put("store_images_info_list", new JSONArray().put(images)).put("job_info", new JSONObject().put("id", mJob));
    }

    /** The row of the conversation's message at position among those of this test. */
    private View row(GKIMChatPager pager, int position) {
        ListView list = (ListView) pager.findViewById(R.id.message_list);
        // getView with a null convertView builds a fresh row without any layout pass; the position
        // is offset by mBase.
        return list.getAdapter().getView(mBase + position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
