/*
 * Drives the interview screens under Robolectric against a server that ApplyServer starts with one
 * application already on it, then checks what each screen changed on that server. setUp keeps the
 * application and its newest event, and start passes both into every screen's intent. Each test
 * awaits the screen's finish before reading the server's state back through
 * ApplyServer.application(). While registered, this instance receives OpenIMEvent posts and stores
 * the application id in mOpenedChat; tearDown unregisters it and stops GKServer, so each test
 * begins on a fresh server.
 */
package com.prirotia.ui.activity;

import static com.prirotia.ui.activity2.UserServer.await;
import static com.prirotia.ui.activity.ApplyServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.R;
import com.prirotia.events.OpenIMEvent;
import com.prirotia.server.GKServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class GKInterviewPagersTest {
    /**
     * The application the test server returned at setup; its id ties the screens and the chat
     * message to it.
     */
    private JSONObject mApplication;
    /**
     * The application's newest_event, handed to every started screen as JSON text.
     */
    private JSONObject mEvent;
    /**
     * Set only by onEvent, so it stays null unless a test registered this instance on the
     * EventBus.
     */
    private String mOpenedChat;

    @Before
    public void setUp() throws Exception {
        mApplication = ApplyServer.startWithApplication();
        mEvent = mApplication.getJSONObject("newest_event");
    }

    @After
    public void tearDown() {
        // Ends the subscription the overtime test makes on the shared default bus, which outlives
        // this test instance.
        EventBus.getDefault().unregister(this);
        GKServer.stop();
    }

    /**
     * EventBus finds this subscriber method by its name; it keeps the application id of the chat
     * the screen asked to open.
     */
    public void onEvent(OpenIMEvent event) {
        mOpenedChat = event.applicatonId;
    }

    /**
     * Builds the screen with the two extras every interview screen reads, the event as JSON text
     * and the application id, and runs it through setup so its views exist.
     */
    private <T extends android.app.Activity> T start(Class<T> pager) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), pager);
        it.putExtra("job_event", mEvent.toString());
        it.putExtra("job_application", mApplication.optString("id"));
        return Robolectric.buildActivity(pager, it).setup().get();
    }

    @Test
    public void confirmDeclinesWithAReasonAndClearsTheUnreadMessages() throws Exception {
        // Logs the candidate into the chat client before the message is delivered; the callbacks
        // do nothing.
        EMClient.getInstance().login("candidate_a", "pw", new com.hyphenate.EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
        EMMessage message = EMMessage.createTxtReceiveMessage("面试改时间吗？", "manager_1");
        // The tag with the application id ties the message to this application, so declining it
        // must mark the message read.
        message.setAttribute("extend_attr_message_tag", mApplication.getString("id"));
        EMClient.getInstance().chatManager().deliverMessage(message);

        GKInterviewConfirmPager pager = start(GKInterviewConfirmPager.class);
        TextView title = pager.findViewById(R.id.pager_title);
        String pageOneTitle = title.getText().toString();
        assertEquals(pager.getString(R.string.interview_action_title, "面试邀请"), pageOneTitle);
        // Cancel moves to the second page and back must restore the first page's title; then
        // cancel again and the second reason button send the decline.
        tap(pager.findViewById(R.id.btn_cancel));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.page_2).getVisibility());
        tap(pager.findViewById(R.id.btn_back));
        assertEquals(pageOneTitle, title.getText().toString());
        tap(pager.findViewById(R.id.btn_cancel));
        tap(pager.findViewById(R.id.btn_02));
        await(pager::isFinishing);

        assertTrue(pager.isFinishing());
        JSONObject application = ApplyServer.application();
        // Status 5 and an event text carrying 1 show the decline and its reason reached the
        // server; the overtime test's first button gives 0.
        assertEquals(5, application.getInt("status"));
        assertEquals("已拒绝：1", application.getJSONObject("newest_event").getString("text"));
        assertFalse(message.isUnread());
    }

    @Test
    public void confirmAcceptOpensTheNotifyPagerWhoseRouteButtonOpensTheRoute() throws Exception {
        GKInterviewConfirmPager pager = start(GKInterviewConfirmPager.class);
        tap(pager.findViewById(R.id.btn_ok));
        await(pager::isFinishing);

        // Robolectric records the start rather than launching it, so the notify screen is built
        // here from the recorded intent.
        Intent notify = shadowOf(pager).getNextStartedActivity();
        assertEquals(GKInterviewNotifyPager.class.getName(), notify.getComponent().getClassName());
        assertEquals("录用通知", ApplyServer.application().getJSONObject("hired_event").getString("text"));
        GKInterviewNotifyPager notifyPager = Robolectric.buildActivity(GKInterviewNotifyPager.class, notify).setup().get();
        assertEquals("面试邀请联系人：021-60000001",
                ((TextView) notifyPager.findViewById(R.id.txt_contact)).getText().toString());
        // The time text is compared with what GKUtils.convertInterviewTime makes of the event's
        // occurrence_time, not with a fixed string.
        assertEquals(GKUtils.convertInterviewTime(mEvent.getString("occurrence_time")).toString(),
                ((TextView) notifyPager.findViewById(R.id.txt_time)).getText().toString());
        notifyPager.findViewById(R.id.btn_route).performClick();
        Intent route = shadowOf(notifyPager).getNextStartedActivity();
        assertEquals(GKRouteMapPager.class.getName(), route.getComponent().getClassName());
        // The route screen receives the interview address as a plain string extra.
        assertEquals("南京东路300号", route.getStringExtra("interview_address"));
    }

    @Test
    public void overtimeAnswerConfirmedInTheDialogOpensTheChat() throws Exception {
        // Only this test registers, so only it observes OpenIMEvent.
        EventBus.getDefault().register(this);
        GKInterviewOvertimePager pager = start(GKInterviewOvertimePager.class);
        tap(pager.findViewById(R.id.btn_01));
        // The first button opens a warning dialog; confirming it through its text button must
        // close it before the screen finishes.
        Dialog warning = ShadowDialog.getLatestDialog();
        SearchServer.find(warning.getWindow().getDecorView(), "好").performClick();
        assertFalse(warning.isShowing());
        await(pager::isFinishing);

        // The chat opened is this application's, and the event text carries 0 for the first
        // button.
        assertEquals(mApplication.getString("id"), mOpenedChat);
        assertEquals("面试已过期：0", ApplyServer.application().getJSONObject("newest_event").getString("text"));
    }

    @Test
    public void interviewListShowsTheFirstEventUntilMore() throws Exception {
        GKInterviewListPager pager = start(GKInterviewListPager.class);
        View more = pager.findViewById(R.id.view_more);
        ListView list = pager.findViewById(R.id.list_view);
        // The more view shows only once the list has loaded, so waiting on it keeps the count from
        // being read off an empty adapter.
        await(() -> more.getVisibility() == View.VISIBLE);

        // Before more is tapped only the first event is listed; the tap adds the second and hides
        // more as INVISIBLE, so it keeps its space.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("已投递简历", ((JSONObject) list.getAdapter().getItem(0)).getString("text"));
        more.performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, more.getVisibility());
    }
}
