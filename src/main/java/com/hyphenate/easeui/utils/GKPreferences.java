/*
 * Wraps one private SharedPreferences file behind static getters and setters, and also keeps the
 * application Context for other code that needs one. init must run before any other method; until
 * then sPrefs is null and every read or write throws.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences，MainApplication 启动时 init
 */
public class GKPreferences {

    private static final String NAME = "gk_preferences";

    private static Context sContext;
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        // Keeps the application Context rather than the caller's, so an Activity passed in is not
        // held.
        sContext = context.getApplicationContext();
        sPrefs = sContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 应用的 Context，init 之前为 null */
    public static Context getContext() {
        return sContext;
    }

    public static SharedPreferences.Editor getEditor() {
        // Returns a fresh editor per call. Each setter below commits its own change with apply,
        // which updates the in-memory value at once and writes to disk asynchronously.
        return sPrefs.edit();
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    // value 为 null 时删除该项
    public static void putString(String key, String value) {
        if (value == null) {
            // Removing the key instead of storing null means later reads return the caller's
            // default.
            getEditor().remove(key).apply();
        } else {
            getEditor().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return sPrefs.getFloat(key, defValue);
    }
}
