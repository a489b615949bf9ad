/*
 * Copies a login or profile-update response into GKPreferences in one editor transaction. Each
 * known key is written by kind: as text, as an int, or as JSON text. The id, the user type, the
 * chat account and the little_gikooer contact are written under their own preference names. A new
 * login first removes every key this class writes, so nothing from the previous user survives.
 */
package com.prirotia.utils;

import android.content.SharedPreferences;

import com.hyphenate.easeui.utils.GKPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 登录或更新资料成功后，把服务器给的用户信息存进 GKPreferences
 */
public class LoginTools {

    // 按原样存的文字项
    private static final String[] STRING_KEYS = {"token", "real_name", "icon", "phone", "birthday",
            "gender", "education", "self_assessment", "home_adress"};
    // 整数项
    private static final String[] INT_KEYS = {"working_year", "expected_job_type", "has_healthy_cert",
            "has_driver_cert", "has_local_residence"};
    // 按 JSON 文字存的列表项
    private static final String[] JSON_KEYS = {"work_experiences", "self_assessment_options"};
    // 登录时清掉的上一位用户的项
    private static final String[] OTHER_KEYS = {"candidate_id", "gk_user_type", "ease_username", "ease_password",
            "little_gikooer_im_username", "little_gikooer_im_id", "little_gikooer_im_icon"};

    /**
     * @param isUpdate false 为新登录：先清掉上一位用户的信息；true 为更新资料：回答里没有的项保持不变
     */
    public static void saveUserInfoOnLoginSuccessed(JSONObject response, boolean isUpdate) {
        // 回答的顶层和其中的 profile 合在一起读
        JSONObject info = new JSONObject();
        // If a copy throws partway, the keys copied so far are still saved.
        try {
            copy(response, info);
            // Copied second, so a profile field overwrites a top-level field of the same name.
            copy(response.optJSONObject("profile"), info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = GKPreferences.getEditor();
        if (!isUpdate) {
            // Removes and puts share one editor; a key that is removed here and put below ends up
            // holding the put value.
            for (String[] keys : new String[][]{STRING_KEYS, INT_KEYS, JSON_KEYS, OTHER_KEYS}) {
                for (String key : keys) {
                    editor.remove(key);
                }
            }
        }
        for (String key : STRING_KEYS) {
            // Skipping JSON null means a null field never overwrites a stored string.
            if (info.has(key) && !info.isNull(key)) {
                editor.putString(key, info.optString(key));
            }
        }
        for (String key : INT_KEYS) {
            // Unlike the strings, ints are written even when the value is JSON null or not
            // numeric, because optInt turns these into 0.
            if (info.has(key)) {
                editor.putInt(key, info.optInt(key));
            }
        }
        for (String key : JSON_KEYS) {
            if (info.has(key)) {
                // String.valueOf stores the JSON text, so a list [1,2] is saved as the string
                // "[1,2]".
                editor.putString(key, String.valueOf(info.opt(key)));
            }
        }
        // id and user_type are stored as candidate_id and gk_user_type, both in OTHER_KEYS, so a
        // new login clears them first.
        if (info.has("id")) {
            editor.putString("candidate_id", info.optString("id"));
        }
        if (info.has("user_type")) {
            editor.putInt("gk_user_type", info.optInt("user_type"));
        }
        JSONObject im = info.optJSONObject("huanxin");
        if (im != null) {
            editor.putString("ease_username", im.optString("username"));
            editor.putString("ease_password", im.optString("password"));
        }
        JSONObject littleGikooer = info.optJSONObject("little_gikooer");
        if (littleGikooer != null) {
            editor.putString("little_gikooer_im_username", littleGikooer.optString("name"));
            editor.putString("little_gikooer_im_id", littleGikooer.optString("id"));
            editor.putString("little_gikooer_im_icon", littleGikooer.optString("avatar"));
        }
        editor.apply();
    }

    /**
     * A shallow copy: nested objects are shared rather than cloned, and put replaces a key that
     * already exists. A null source does nothing.
     */
    private static void copy(JSONObject from, JSONObject to) throws Exception {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
