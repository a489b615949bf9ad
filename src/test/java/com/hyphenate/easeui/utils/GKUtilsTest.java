package com.hyphenate.easeui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GKUtilsTest {

    @Test
    public void salaryIsARangeAnOpenEndOrOneValueAndCarriesTheTypeUnit() throws Exception {
        assertEquals("\u00a5 15 - 20元", GKUtils.concatSalary(15, 20, "元"));
        assertEquals("\u00a5 15+元", GKUtils.concatSalary(15, 0, "元"));
        assertEquals("\u00a5 18", GKUtils.concatSalary(18, 18, ""));
        assertEquals("\u00a5 4000 - 6000元/月", GKUtils.formatSalary(
                new JSONObject("{\"salary_type\":2,\"min_salary\":4000,\"max_salary\":6000}")));
        assertEquals("面议", GKUtils.formatSalary(new JSONObject("{\"salary_text\":\"面议\"}")));
    }

    @Test
    public void interviewTimeIsShownInChineseAndJudgedAgainstNow() {
        assertEquals("05月20日 周五 14时30分", GKUtils.convertInterviewTime("2016-05-20 14:30").toString());
        assertTrue(GKUtils.isInterviewTimePast("2016-05-20 14:30"));
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        assertFalse(GKUtils.isInterviewTimePast(tomorrow));
        assertEquals("soon", GKUtils.convertInterviewTime("soon").toString());
    }

    @Test
    public void applicationsWithUnreadChatComeFirstThenTheLatestChat() throws Exception {
        JSONObject quiet = new JSONObject("{\"id\":\"1\",\"huanxin_info\":[{\"username\":\"m1\"}]}");
        JSONObject read = new JSONObject("{\"id\":\"2\",\"huanxin_info\":[{\"username\":\"m1\"}]}");
        JSONObject unread = new JSONObject("{\"id\":\"3\",\"huanxin_info\":[{\"username\":\"m2\"}]}");
        EMMessage toRead = EMMessage.createTxtReceiveMessage("hi", "m1");
        toRead.setAttribute("extend_attr_message_tag", "2");
        EMClient.getInstance().chatManager().deliverMessage(toRead);
        EMClient.getInstance().chatManager().getConversation("m1").markAllMessagesAsRead();
        EMMessage waiting = EMMessage.createTxtReceiveMessage("面试时间", "m2");
        waiting.setAttribute("extend_attr_message_tag", "3");
        EMClient.getInstance().chatManager().deliverMessage(waiting);
        assertEquals(Arrays.asList(unread, read, quiet),
                GKUtils.getApplySortByIM(new ArrayList<>(Arrays.asList(quiet, read, unread))));
    }
}
