/*
 * Callback for an HTTP request whose reply arrives as a raw string.
 */
package com.prirotia.http;

import com.android.volley.VolleyError;

public interface OnStringHttpCallback{
    public void onFailure(VolleyError error);
    public void onSuccess(String jsonStr);
}
