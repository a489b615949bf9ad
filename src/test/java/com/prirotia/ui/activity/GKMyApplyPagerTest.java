/*
 * Tests the my-applications screen against the server ApplyServer starts with one application,
 * opening it on that application's id. open builds the screen, waits until the loading indicator
 * is gone and returns the view of the first fragment; card reads that view again after each
 * refresh instead of keeping it. Tests read texts from the card, tap its buttons, follow the
 * intents the screen records, and check the server's state through SearchServer.call and
 * ApplyServer.application. tearDown stops GKServer, so each test starts on a fresh server.
 */
package com.prirotia.ui.activity;

import static com.prirotia.ui.activity2.UserServer.await;
import static com.prirotia.ui.activity.ApplyServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.http.GKApi;
import com.prirotia.R;
import com.prirotia.events.ApplicationFeedBackEvent;
import com.prirotia.server.GKServer;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class GKMyApplyPagerTest {
    private JSONObject mApplication;
    /**
     * The screen built by open, which card and the tests read.
     */
    private GKMyApplyPager mPager;

    @Before
    public void setUp() throws Exception {
        mApplication = ApplyServer.startWithApplication();
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    /** Opens my applications on the application; the card of its page once the list is in. */
    private View open() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKMyApplyPager.class);
        it.putExtra("applicationID", mApplication.getString("id"));
        mPager = Robolectric.buildActivity(GKMyApplyPager.class, it).setup().get();
        await(() -> mPager.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        return card();
    }

    private View card() {
        List<Fragment> cards = mPager.getSupportFragmentManager().getFragments();
        // Expects the fragment list to be non-empty once loading has ended.
        return cards.get(0).getView();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheApplicationItsInterviewAndItsUnreadChat() throws Exception {
        // Logs the chat client in as the candidate the message is addressed to, before the message
        // is received.
        EMClient.getInstance().login("candidate_b", "pw", new EMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String error) { }
            public void onProgress(int progress, String status) { }
        });
        // Built with the other chat package's message types and handed to its chat manager as a
        // received message.
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, "manager_1", "candidate_b",
                new TextMessageBody("明天见"));
        // The tag ties the message to this application; the display-name attribute is what the
        // card shows in brackets.
        message.setAttribute("extend_attr_message_tag", mApplication.getString("id"));
        message.setAttribute("extend_attr_from_displayname", "王店长");
        EMChatManager.getInstance().receiveMessage(message);

        View card = open();
        assertEquals("茶饮师", text(card, R.id.apply_job_position_text));
        assertEquals("鲜茶坊南京东路店", text(card, R.id.apply_job_store_text));
        assertTrue(text(card, R.id.apply_job_interview_desc).startsWith("面试邀请  "));
        // Expected chat line: the sender's display name in brackets, a newline, then the body.
        assertEquals("[王店长]\n明天见", text(card, R.id.apply_job_chat_desc));
        View icon = card.findViewById(R.id.apply_job_chat_icon);
        // The unread count is read from the second child of the icon's parent, 1 for the one
        // message.
        assertEquals("1", ((TextView) ((android.view.ViewGroup) icon.getParent()).getChildAt(1)).getText().toString());
        // the application it was opened on shows its pending interview invitation
        Intent confirm = shadowOf(mPager).getNextStartedActivity();
        assertEquals(GKInterviewConfirmPager.class.getName(), confirm.getComponent().getClassName());
        assertEquals(mApplication.getString("id"), confirm.getStringExtra("job_application"));
    }

    @Test
    public void offerIsDeclinedWithAReasonOrAcceptedAndShared() throws Exception {
        String id = mApplication.getString("id");
        // Feedback with reply_code 1 is posted for the application before the screen opens, giving
        // it the hired event the reason screen later receives.
        SearchServer.call("POST", "event/feedback", "{\"application\":\"" + id + "\",\"reply_code\":1}");
        View card = open();
        // Clears the starts made while opening, such as the interview confirm screen, so the next
        // intent is the one from the tap.
        shadowOf(mPager).clearNextStartedActivities();

        tap(card.findViewById(R.id.apply_job_cancel));
        Intent reason = shadowOf(mPager).getNextStartedActivity();
        assertEquals(GKRevokeReasonPager.class.getName(), reason.getComponent().getClassName());
        // The reason screen gets action_type 1 and the hired event's id, which is the application
        // id followed by _hired.
        assertEquals(1, reason.getIntExtra("action_type", 0));
        assertEquals(id + "_hired", reason.getStringExtra("event_id"));

        tap(card.findViewById(R.id.apply_job_confirm));
        // The dialog appears asynchronously; the wait ends once its share button exists.
        await(() -> SearchServer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去炫耀") != null);
        SearchServer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去炫耀").performClick();
        Intent share = shadowOf(mPager).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Hands back a share result of type 101; the last recorded share must then be a web share
        // of a job link on GKApi.SERVER_1.
        shadowOf(mPager).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("job_share_type", 101));
        String shared = UMShareAPI.getShares().get(UMShareAPI.getShares().size() - 1);
        assertTrue(shared, shared.startsWith("WEIXIN_CIRCLE web " + GKApi.SERVER_1 + "share/job?"));
        // Status 3 shows the acceptance reached the server.
        assertEquals(3, ApplyServer.application().getInt("status"));
    }

    @Test
    public void feedbackWithNothingToShareClosesTheDialogAndReloadsTheList() throws Exception {
        open();
        // Feedback with reply 0 on the newest event leaves nothing to share, so the progress
        // dialog must close by itself.
        EventBus.getDefault().post(new ApplicationFeedBackEvent(1, mApplication.getJSONObject("newest_event")
                .getString("id"), mApplication.getString("id"), 0));
        Dialog progress = ShadowDialog.getLatestDialog();
        // the server marks the list updated until it is fetched again
        await(() -> !progress.isShowing() && !SearchServer.call("GET", "application/status", null)
                .getBoolean("applications_is_updated"));

        assertFalse(progress.isShowing());
        assertFalse(SearchServer.call("GET", "application/status", null).getBoolean("applications_is_updated"));

        // the offer that came, declined with a reason: after the refresh the card is withdrawn and asks no more
        await(() -> card().findViewById(R.id.apply_job_cancel).getVisibility() == View.VISIBLE);
        // Clears earlier starts so the next started intent is the reason screen opened by this
        // tap.
        shadowOf(mPager).clearNextStartedActivities();
        tap(card().findViewById(R.id.apply_job_cancel));
        // The reason screen is built from that intent, and its first reason button sends the
        // decline with reason 0.
        Robolectric.buildActivity(GKRevokeReasonPager.class, shadowOf(mPager).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_01).performClick();
        await(() -> text(card(), R.id.apply_job_interview_desc).startsWith("已拒绝：0"));
        assertEquals(View.GONE, card().findViewById(R.id.apply_job_confirm).getVisibility());
        // The status image must come from the withdraw drawable resource.
        assertEquals(R.drawable.ic_apply_status_withdraw,
                shadowOf(((ImageView) card().findViewById(R.id.apply_job_status_img)).getDrawable()).getCreatedFromResId());
    }
}
