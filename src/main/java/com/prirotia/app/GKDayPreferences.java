/*
 * Stores booleans and ints that reset each calendar day, in a preferences file separate from
 * GKPreferences. Every read and write first goes through prefs, which compares the stored day with
 * today and, if the day has changed, wipes the file and writes the new day. GKPreferences.init
 * must have run first, since its Context is used.
 */
package com.prirotia.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.easeui.utils.GKPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 只在当天有效的设置：日期变了，之前存的值全部作废
 */
public class GKDayPreferences {

    private static final String NAME = "gk_day_preferences";
    static final String KEY_DAY = "gk_day";

    private static SharedPreferences prefs() {
        SharedPreferences prefs = GKPreferences.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Example: a flag set late one evening reads as its default the next morning, because the
        // first access that day clears everything. The day is taken in the device's default time
        // zone.
        if (!today.equals(prefs.getString(KEY_DAY, null))) {
            // The clear and the new day go into one apply, so old values are not kept under the
            // new day.
            prefs.edit().clear().putString(KEY_DAY, today).apply();
        }
        return prefs;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
