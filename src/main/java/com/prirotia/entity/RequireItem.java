/*
 * Holds a status, a name and a profile key, given directly or read from JSON.
 */
package com.prirotia.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class RequireItem implements Serializable {
    public int status;
    public String name;
    public String key;

    public RequireItem(int pStatus, String pName, String pKey) {
        status = pStatus;
        name = pName;
        key = pKey;
    }

    /**
     * Missing keys give 0 or an empty string rather than throwing.
     */
    public RequireItem(JSONObject json) {
        status = json.optInt("status");
        name = json.optString("name");
        key = json.optString("key_in_profile");
    }
}
