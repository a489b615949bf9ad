/*
 * Collects static helpers used across screens. Login and profile checks read GKPreferences, and
 * salary and interview-time text is built for display. Chat ordering and read state come from the
 * Hyphenate EMClient conversations, and the open-city list is looked up in ACache. Several helpers
 * need GKPreferences.init to have run, since they read its preferences or its Context. Token
 * expiry is handled by clearing the stored token and handing over to MainApplication.
 */
package com.hyphenate.easeui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.cache.ACache;
import com.prirotia.MainApplication;
import com.prirotia.entity.SelectItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具方法
 */
public class GKUtils {

    private static final String TAG = "dazhi";
    // 两次点击间隔小于此值视为连击
    private static final long CLICK_INTERVAL = 500;
    private static final String INTERVIEW_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Shared by every caller of isViolentClick, so a tap on one button and a tap on another within
     * 500 ms count as a double click. It starts at 0, so the first call returns false.
     */
    private static long sLastClickTime;

    public static void dazhi(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static boolean isStringEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /** 距上次调用不到 CLICK_INTERVAL 毫秒时返回 true */
    public static synchronized boolean isViolentClick() {
        long now = System.currentTimeMillis();
        boolean violent = now - sLastClickTime < CLICK_INTERVAL;
        // Updated even on a rejected click, so taps every 400 ms keep being rejected until a pause
        // of 500 ms.
        sLastClickTime = now;
        return violent;
    }

    public static boolean isLogin() {
        // Login state is just the presence of a non-empty stored token, which
        // showAlertAfterTokenExpired clears.
        return !isStringEmpty(GKPreferences.getString("token", null));
    }

    /** 姓名或生日没填时需要先补全资料 */
    public static boolean isUserInfoNeedSync() {
        return isStringEmpty(GKPreferences.getString("real_name", null))
                || isStringEmpty(GKPreferences.getString("birthday", null));
    }

    public static boolean isValidPhoneNumberFormat(String phone) {
        // Matches the whole string: 1 followed by ten digits, eleven in all. "12345678901" passes;
        // the same digits with a leading "+" or a space do not.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than null when the package cannot be found.
            return "";
        }
    }

    /** 登录后以用户 id 为别名注册推送 */
    public static void initPush(Context context) {
        JPushInterface.setAliasAndTags(context, GKPreferences.getString("candidate_id", ""), null, null);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * token 过期或退出登录：清掉 token，再走 MainApplication.showAlertAfterTokenExpired
     */
    public static void showAlertAfterTokenExpired(Context context) {
        // Cleared first, so isLogin already returns false inside MainApplication's handling.
        GKPreferences.putString("token", null);
        MainApplication.showAlertAfterTokenExpired(context);
    }

    public static float dp2px(Context context, float dp) {
        // Multiplies dp by the screen density; for example, 10 dp at density 3.0 is 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 薪资区间：max 等于 min 为定值，max 小于 min（如未给上限 0）为 "min+"，否则 "min - max"
     */
    public static String concatSalary(int min, int max, String unit) {
        // Examples: (20, 20, 元/小时) gives ¥ 20元/小时, (3000, 0, 元/月) gives ¥ 3000+元/月, and (3000,
        // 5000, 元/月) gives ¥ 3000 - 5000元/月. Locale.US keeps the digits ASCII.
        if (max == min) {
            return String.format(Locale.US, "\u00a5 %d%s", min, unit);
        } else if (max < min) {
            return String.format(Locale.US, "\u00a5 %d+%s", min, unit);
        }
        return String.format(Locale.US, "\u00a5 %d - %d%s", min, max, unit);
    }

    /** 按 salary_type（1 时薪，2 月薪，3 日薪）给出带单位的薪资，其它类型用 salary_text */
    public static String formatSalary(JSONObject job) {
        // Missing salary fields read as 0, so a job with only min_salary 3000 and salary_type 2
        // shows ¥ 3000+元/月.
        int min = job.optInt("min_salary", 0);
        int max = job.optInt("max_salary", 0);
        switch (job.optInt("salary_type", 0)) {
            case 1:
                return concatSalary(min, max, "元/小时");
            case 2:
                return concatSalary(min, max, "元/月");
            case 3:
                return concatSalary(min, max, "元/天");
            default:
                // A salary_type of 0, missing or unknown falls here; a missing salary_text gives
                // an empty string.
                return job.optString("salary_text");
        }
    }

    private static Date parseInterviewTime(String time) {
        try {
            // Creates a new formatter per call because SimpleDateFormat keeps mutable state. A
            // null time throws NullPointerException inside parse and is caught as unparseable.
            return new SimpleDateFormat(INTERVIEW_TIME_FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "2016-05-20 14:30" 转为 "05月20日 周五 14时30分"，无法解析时原样返回 */
    public static CharSequence convertInterviewTime(String time) {
        Date date = parseInterviewTime(time);
        // E under Locale.CHINA prints the short weekday, such as 周五.
        return date == null ? time : new SimpleDateFormat("MM月dd日 E HH时mm分", Locale.CHINA).format(date);
    }

    /** 面试时间已过返回 true，无法解析的时间视为已过 */
    public static boolean isInterviewTimePast(String time) {
        Date date = parseInterviewTime(time);
        // Compared against the device clock; the pattern carries no zone, so the time is read in
        // the default time zone.
        return date == null || date.getTime() < System.currentTimeMillis();
    }

    public static String convertList2String(List<String> list, String separator) {
        // A null list gives an empty string.
        return list == null ? "" : TextUtils.join(separator, list);
    }

    /** 聊天列表时间：当天显示时分，否则显示月日 */
    public static String getFormatDate(long time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Whether two times fall on the same day is decided by comparing yyyyMMdd strings in the
        // default time zone. For example, a message from 23:50 yesterday shows as MM-dd even a few
        // minutes later.
        boolean today = day.format(new Date(time)).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static void changeFontType(TextView textView, String fontName) {
        try {
            // createFromAsset throws a RuntimeException for a missing asset. In that case the text
            // keeps its old typeface and only a log line is written.
            textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), fontName));
        } catch (RuntimeException e) {
            dazhi("font not found: " + fontName);
        }
    }

    public static int getDrawableResource(Context context, String name) {
        // Returns 0 when no drawable of that name exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** 在缓存的开放城市（APP_INIT 的 active_city）里找城市，找不到返回 null */
    public static SelectItem findHotCity(String cityId) {
        // Needs GKPreferences.init, since the cache is opened with its Context. A missing or
        // expired active_city entry makes cities null.
        JSONArray cities = ACache.get(GKPreferences.getContext()).getAsJSONArray("active_city");
        // The loop condition also guards against a null cityId or a null cities, so either one
        // returns null without iterating.
        for (int i = 0; cityId != null && cities != null && i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            if (city != null && cityId.equals(city.optString("id"))) {
                // A missing latitude or longitude reads as NaN from optDouble.
                return new SelectItem(city.optString("id"), city.optString("name"),
                        city.optDouble("latitude"), city.optDouble("longitude"));
            }
        }
        return null;
    }

    /** 某个投递和某个用户的会话第一次打开时返回 true，之后返回 false */
    public static boolean checkIsNewChat(String applicationId, String username) {
        String key = "im_chat_opened_" + applicationId + "_" + username;
        // Reads the flag and then sets it, so only the first call for a given application and user
        // returns true. The flag is stored in GKPreferences and survives restarts.
        boolean isNew = !GKPreferences.getBoolean(key, false);
        GKPreferences.putBoolean(key, true);
        return isNew;
    }

    /**
     * 投递按聊天排序：有未读消息的在前，再按最近一条消息的时间从新到旧，没有消息的保持原顺序在后。
     * 投递的消息是 huanxin_info 里各用户会话中 extend_attr_message_tag 为投递 id 的消息
     */
    public static ArrayList<JSONObject> getApplySortByIM(ArrayList<JSONObject> applications) {
        // Maps each application to {unread count, latest message time}. A message counts only if
        // its extend_attr_message_tag equals the application's id.
        final Map<JSONObject, long[]> stats = new HashMap<>();
        for (JSONObject application : applications) {
            long[] stat = new long[2]; // 未读数，最近消息时间
            JSONArray users = application.optJSONArray("huanxin_info");
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                // Users that are null, or whose conversation is not found locally, add nothing.
                EMConversation conversation = user == null ? null
                        : EMClient.getInstance().chatManager().getConversation(user.optString("username"));
                if (conversation == null) {
                    continue;
                }
                for (EMMessage message : conversation.getAllMessages()) {
                    if (application.optString("id").equals(message.getStringAttribute("extend_attr_message_tag", null))) {
                        stat[0] += message.isUnread() ? 1 : 0;
                        // The latest time starts at 0, so an application with no tagged messages
                        // sorts after all the others.
                        stat[1] = Math.max(stat[1], message.getMsgTime());
                    }
                }
            }
            stats.put(application, stat);
        }
        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<JSONObject> sorted = new ArrayList<>(applications);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                long[] sa = stats.get(a);
                long[] sb = stats.get(b);
                // Any unread messages beat none. The count itself is not compared, so 1 unread and
                // 5 unread tie here.
                if ((sa[0] > 0) != (sb[0] > 0)) {
                    return sa[0] > 0 ? -1 : 1;
                }
                // Newest first. Example: A has 2 unread at 10:00, B none at 11:00 and C no
                // messages, so the order is A, B, C. Collections.sort is stable, so equal entries,
                // such as several without messages, keep their input order.
                return Long.compare(sb[1], sa[1]);
            }
        });
        return sorted;
    }

    /** 某个申请的聊天消息全部标为已读 */
    public static void clearUnReadMsgWithJob(String applicationId) {
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            for (EMMessage message : conversation.getAllMessages()) {
                // Only unread messages tagged with this application id are marked; other messages
                // in the same conversation keep their state.
                if (message.isUnread() && String.valueOf(applicationId).equals(message.getStringAttribute("extend_attr_message_tag", null))) {
                    conversation.markMessageAsRead(message.getMsgId());
                }
            }
        }
    }
}
