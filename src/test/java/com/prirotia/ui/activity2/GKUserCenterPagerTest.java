/*
 * Logs a user in on GKServer, applies to job 1 and delivers one incoming chat message tagged with
 * that application. It then opens the "me" page and checks its tabs, the unread badge, and the
 * name refresh on UserInfoEvent. It also checks where the avatar and the banner lead.
 */
package com.prirotia.ui.activity2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.gikoo5lib.widget.BadgeView;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.events.UserInfoEvent;
import com.prirotia.server.GKServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "me" page: message and favourite tabs, the unread badge on the message tab, its links. */
@RunWith(RobolectricTestRunner.class)
public class GKUserCenterPagerTest {

    @Before
    public void setUp() throws Exception {
        // Each test logs in its own number on a freshly started server.
        UserServer.startAndLogin("13900000019");
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void tabsWithTheUnreadBadgeAndTheLinks() throws Exception {
        // The application id becomes the message's extend_attr_message_tag below.
        String id = UserServer.call("POST", GKApi.POST_APPLY_JOB, "job=1", GKPreferences.getString("token", ""))
                .getString("application_id");
        EMChatManager.getInstance().getConversation("manager_1").markAllMessagesAsRead();   // 同一进程里前面测试的消息
        // A received text message from manager_1; once it is counted, it should bring the badge to
        // 1 in place of the message_count of 3.
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE, "manager_1", "me", new TextMessageBody("你好"));
        message.setAttribute("extend_attr_message_tag", id);
        EMChatManager.getInstance().receiveMessage(message);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), GKUserCenterPager.class).putExtra("message_count", 3);
        final GKUserCenterPager a = Robolectric.buildActivity(GKUserCenterPager.class, start).setup().get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout);
        assertEquals("消息", tabs.getTabAt(0).getText().toString());
        assertEquals("收藏", tabs.getTabAt(1).getText().toString());
        // 角标在第一个页签上：先是 message_count，消息页统计出未读数后随之更新
        ViewGroup tab0 = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        // The badge is the second child inside the first tab's view.
        final BadgeView badge = (BadgeView) tab0.getChildAt(1);
        UserServer.await(() -> "1".equals(badge.getText().toString()));

        GKPreferences.putString("real_name", "钱八");
        // The name is checked right after posting, so the page must update on the posting thread.
        EventBus.getDefault().post(new UserInfoEvent());
        assertEquals("钱八", ((TextView) a.findViewById(R.id.user_name)).getText().toString());

        // The avatar opens the info page, and the banner opens the prize list.
        UserServer.tap(a.findViewById(R.id.user_head_img));
        assertEquals(GKUserInfoPager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        UserServer.tap(a.findViewById(R.id.banner_layout));
        assertEquals(GKPrizeListPager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
