/*
 * Tests the message list fragment. The logged-in user applies for a job, and IM messages tagged
 * with application ids are fed to EMChatManager. The list must then show one store group with the
 * matching unread count, post the total through IMCountChangeEvent, recount when a new message
 * arrives, and open the chat on a click. A second test builds GKIMListAdapter directly to check
 * the text of an application that has no event.
 */
package com.prirotia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.gikoo5lib.widget.BadgeView;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.adapter.GKIMListAdapter;
import com.prirotia.events.IMCountChangeEvent;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.UserServer;
import com.prirotia.ui.im.GKIMChatPager;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

/** The message list: my applications grouped by store, with the IM stand-in's unread messages. */
@RunWith(RobolectricTestRunner.class)
public class GKIMListFragmentTest {
    /**
     * Holds the latest unread total posted on EventBus, and stays -1 until an event arrives.
     */
    private int mCount = -1;

    @Before
    public void setUp() throws Exception {
        UserServer.startAndLogin("13900000016");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus is shared by the whole process, so leaving this instance registered would keep
        // it receiving events in later tests.
        EventBus.getDefault().unregister(this);
        GKServer.stop();
    }

    /**
     * EventBus finds this handler by its method name and calls it for each IMCountChangeEvent.
     */
    public void onEvent(IMCountChangeEvent event) {
        mCount = event.getCount();
    }

    private static void receive(String from, String applicationId, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, from, "me", new TextMessageBody(text));
        // This attribute ties a message to an application id, and the count asserted below depends
        // on it.
        message.setAttribute("extend_attr_message_tag", applicationId);
        EMChatManager.getInstance().receiveMessage(message);
    }

    @Test
    public void listsApplicationsByStoreWithTheirUnreadMessages() throws Exception {
        String id = UserServer.call("POST", GKApi.POST_APPLY_JOB, "job=1", GKPreferences.getString("token", ""))
                .getString("application_id");
        EMChatManager.getInstance().getConversation("manager_1").markAllMessagesAsRead();   // 同一进程里前面测试的消息
        receive("manager_1", id, "明天来面试吧");
        // A message tagged with an id that matches no application must not count toward this
        // store's unread total.
        receive("manager_1", "other", "别的申请的消息");

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        // commitNow adds the fragment synchronously, so its views exist before the lookup.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GKIMListFragment()).commitNow();
        final ExpandableListView list = (ExpandableListView) host.findViewById(R.id.im_list);
        UserServer.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // Only the message tagged with the real application counts, giving a total of 1.
        assertEquals(1, mCount);

        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("鲜茶坊南京东路店", ((TextView) group.findViewById(R.id.im_name_txt)).getText().toString());
        // The badge is found as the second child of the avatar's parent, because it is not looked
        // up by id.
        BadgeView badge = (BadgeView) ((ViewGroup) group.findViewById(R.id.icon_userhead).getParent()).getChildAt(1);
        assertEquals("1", badge.getText().toString());

        // 新消息到来：列表重新统计，未读总数随之变化
        receive("manager_1", id, "在吗？");
        // The second tagged message raises the total to 2 once the list recounts.
        UserServer.await(() -> mCount == 2);

        // 点开门店：登录 IM 后和店长聊这个申请
        list.performItemClick(group, 0, list.getItemIdAtPosition(0));
        // The chat starts only after the IM login, so the started intent is polled for instead of
        // read at once.
        UserServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(GKIMChatPager.class.getName(), chat.getComponent().getClassName());
        assertEquals("manager_1", chat.getStringExtra("userId"));
        // Destroying the host ends the fragment's lifecycle before tearDown stops the server.
        controller.destroy();
    }

    @Test
    public void applicationWithoutAnEventSaysItWasAppliedFor() throws Exception {
        JSONObject store = new JSONObject().put("name", "鲜茶坊南京东路店").put("application_list", new JSONArray()
                .put(new JSONObject().put("id", "a").put("position_name", "茶饮师"))
                .put(new JSONObject().put("id", "b").put("position_name", "收银员")));
        GKIMListAdapter adapter = new GKIMListAdapter(RuntimeEnvironment.getApplication(),
                Collections.singletonList(store), new HashMap<>(), new HashMap<>());
        // Both maps are empty, so neither application has an event, and child 1 must show the
        // applied-for text.
        View child = adapter.getChildView(0, 1, false, null, null);
        assertEquals("您申请了这个岗位", ((TextView) child.findViewById(R.id.im_content_txt)).getText().toString());
    }
}
