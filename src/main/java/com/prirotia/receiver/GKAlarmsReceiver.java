/*
 * Turns a scheduled alarm broadcast into a notification. onReceive takes the "dataID" extra, reads
 * the JSON string saved under that key in GKPreferences, and passes it to showNotification.
 * showNotification uses the title, desc, date and id fields for the notification text and for a
 * tap intent that opens GKMainActivity. It then removes the saved entry, so a repeat of the same
 * broadcast finds nothing and shows default texts.
 */
package com.prirotia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prirotia.R;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.ui.main.GKMainActivity;
import com.hyphenate.easeui.utils.GKUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GKAlarmsReceiver extends BroadcastReceiver {

	public static final String TAG = GKAlarmsReceiver.class.getSimpleName();

	public static final String ACTION_ALARM_RECEIVER = "com.prirotia.action.alarm.receiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取广播
		String dataStr = intent.getAction();
		// Broadcasts with any other action are ignored.
		if (ACTION_ALARM_RECEIVER.equals(dataStr)) {// 接受到对应广播
			String dataID = intent.getStringExtra("dataID");
			// If the saved string is not valid JSON, the constructor throws, the empty catch
			// swallows it, no notification appears, and the entry stays in preferences.
			try {
				// A missing id or missing saved string still yields an empty object, so a
				// notification with the app name and default message is shown.
				JSONObject jsonObject = null;
				if (!GKUtils.isStringEmpty(dataID)) {
					String jsonStr = GKPreferences.getString(dataID, "");
					if (!GKUtils.isStringEmpty(jsonStr)) {
						jsonObject = new JSONObject(jsonStr);
					} else {
						jsonObject = new JSONObject();
					}
				} else {
					jsonObject = new JSONObject();
				}
				showNotification(context, jsonObject, dataID);
			} catch (Exception e) {
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context pContext, JSONObject pJsonObject, String pDataID) {

		NotificationManager mNotifMan = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = pContext.getString(R.string.app_name);
		String content = pContext.getResources().getString(R.string.notification_msg_default);
		// optString returns "" for an absent key, so the app name stays as the title.
		if (!TextUtils.isEmpty(pJsonObject.optString("title"))) {
			title = pJsonObject.optString("title");
		}

		// The detailed message is used only when desc is present and date parses. A "T" between
		// date and time is turned into a space to fit "yyyy-MM-dd HH:mm". A parse failure leaves
		// the default message.
		if (!TextUtils.isEmpty(pJsonObject.optString("desc"))) {
			try {
				DateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dateStr = pJsonObject.optString("date").replace("T", " ");
				GKUtils.dazhi("面试时间-->" + dateStr);
				Date date = simpleFormat.parse(dateStr);
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
				content = pContext.getResources().getString(R.string.notification_msg_detail,
						format.format(date), pJsonObject.optString("desc"));
			} catch (Exception e) {
			}
		}

		Intent notificationIntent = new Intent(pContext, GKMainActivity.class);
		notificationIntent.putExtra("isFromAlarm", true);
		notificationIntent.putExtra("job_application", pJsonObject.optString("id"));
		// A per-id action keeps intents for different alarms from comparing equal. Otherwise, with
		// request code 0 and no flags, PendingIntent.getActivity would return the first one with
		// its old extras.
		notificationIntent.setAction("alarmsNotification" + pDataID);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0, notificationIntent, 0);

		Notification notif = new Notification.Builder(pContext).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(content).setContentTitle(title).setContentText(content)
				.setContentIntent(pendingIntent).getNotification();
		// Tag pDataID together with the icon id identifies the notification, so a later alarm with
		// the same id replaces it. The saved JSON is then deleted.
		mNotifMan.notify(pDataID, notif.icon, notif);

		// 删除SP保存
		GKPreferences.getEditor().remove(pDataID).commit();
	}
}
