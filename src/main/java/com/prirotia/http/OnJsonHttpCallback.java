/*
 * Callback for an HTTP request that replies with a JSON object, reporting either a failure with a
 * token-expiry flag or success.
 */
package com.prirotia.http;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface OnJsonHttpCallback {
    public void onFailure(VolleyError error, boolean isTokenExpired);
    public void onSuccess(JSONObject jsonObject);
}
