/*
 * Robolectric tests for GKAlarmsReceiver: each test stores a JSON reminder in GKPreferences under
 * a key, then calls onReceive with an intent whose "dataID" extra names that key. The results are
 * read back from the shadow NotificationManager. The first test checks the title, the text built
 * from date and desc, the main-screen intent and that the stored entry is removed. The second
 * checks that two reminders produce two notifications.
 */
package com.prirotia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.ui.main.GKMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKAlarmsReceiverTest {

    @Test
    public void interviewReminderOpensTheMainScreenOnTheApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GKPreferences must be initialised with the application before putString, because the
        // receiver reads the reminder from this same store.
        GKPreferences.init(app);
        GKPreferences.putString("alarm_7", new JSONObject().put("title", "面试提醒").put("desc", "鲜茶坊南京东路店 茶饮师")
                .put("date", "2026-12-15T14:30:00").put("id", "7").toString());

        // onReceive is called directly rather than through a broadcast, so it runs synchronously
        // and its notification is already posted when the assertions run.
        new GKAlarmsReceiver().onReceive(app,
                new Intent(GKAlarmsReceiver.ACTION_ALARM_RECEIVER).putExtra("dataID", "alarm_7"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification is expected here, so index 0 is the reminder.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("面试提醒", shadowOf(notification).getContentTitle());
        // The date "2026-12-15T14:30:00" is shown as year, month and day, then hour and minute,
        // each with its suffix, followed by a space and the desc value.
        assertEquals("2026年12月15日 14时30分 鲜茶坊南京东路店 茶饮师", shadowOf(notification).getContentText());
        // getSavedIntent reads the intent wrapped by the notification's PendingIntent, so the tap
        // target is checked without tapping.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GKMainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromAlarm", false));
        // The stored "id" value "7" is passed on to the main screen as "job_application".
        assertEquals("7", open.getStringExtra("job_application"));
        // After delivery the receiver has removed the stored reminder, so the lookup with a null
        // default returns null.
        assertNull(GKPreferences.getString("alarm_7", null));
    }

    @Test
    public void remindersOfTwoInterviewsAreBothShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GKPreferences.init(app);
        for (String id : new String[]{"7", "8"}) {
            // These reminders carry only title and id, with no date or desc.
            GKPreferences.putString("alarm_" + id, new JSONObject().put("title", "面试提醒" + id).put("id", id).toString());
            new GKAlarmsReceiver().onReceive(app,
                    new Intent(GKAlarmsReceiver.ACTION_ALARM_RECEIVER).putExtra("dataID", "alarm_" + id));
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications show the second reminder did not replace the first, as it would if
        // both were posted under the same notification id.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }
}
