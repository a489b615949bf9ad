/*
 * Wraps one JSONObject of share info, set at construction and read through getShareInfo().
 */
package com.prirotia.events;

import org.json.JSONObject;

public class WxShareEvent {

    private JSONObject mShareInfo;

    public WxShareEvent(JSONObject jsonObject) {
        mShareInfo = jsonObject;
    }

    public JSONObject getShareInfo() {
        return mShareInfo;
    }
}
