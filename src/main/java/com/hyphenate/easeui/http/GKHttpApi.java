/*
 * Sends JSON requests through one shared Volley queue and reports results to an
 * OnJsonHttpCallback. Every get, post and put overload funnels into send. send reads the saved
 * login token when asked, attaches it as an Authorization header, disables caching and tags the
 * request so cancelAll can drop a group. initVolley must run once before any request or cancelAll,
 * since both use the static queue. A 401 on a request that carried a token clears the token
 * through GKUtils before the callback's onFailure runs.
 */
package com.hyphenate.easeui.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.http.OnJsonHttpCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于 Volley 的 HTTP 请求：请求体为 JSON，回答为 JSON。
 * needToken 为 true 时带上登录 token（请求头 Authorization: Token xxx）；
 * 带 token 的请求回答 401 表示 token 过期。
 */
public class GKHttpApi {

    /**
     * Created lazily; it holds no state of its own, since the queue is static.
     */
    private static GKHttpApi sInstance;
    private static RequestQueue sQueue;

    public static void initVolley(Context context) {
        sQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized GKHttpApi getInstance() {
        if (sInstance == null) {
            sInstance = new GKHttpApi();
        }
        return sInstance;
    }

    public void get(Context context, String url, String tag, OnJsonHttpCallback callback) {
        get(context, url, tag, true, callback);
    }

    public void get(Context context, String url, String tag, boolean needToken, OnJsonHttpCallback callback) {
        // GET sends no body.
        send(Request.Method.GET, context, url, null, tag, needToken, callback);
    }

    public void post(Context context, String url, Map<String, Object> params, String tag, boolean needToken, OnJsonHttpCallback callback) {
        // Map params are wrapped into a JSONObject and sent as its text.
        post(context, url, new JSONObject(params), tag, needToken, callback);
    }

    public void post(Context context, String url, JSONObject params, String tag, boolean needToken, OnJsonHttpCallback callback) {
        send(Request.Method.POST, context, url, params, tag, needToken, callback);
    }

    public void put(Context context, String url, Map<String, Object> params, String tag, boolean needToken, OnJsonHttpCallback callback) {
        put(context, url, new JSONObject(params), tag, needToken, callback);
    }

    public void put(Context context, String url, JSONObject params, String tag, boolean needToken, OnJsonHttpCallback callback) {
        send(Request.Method.PUT, context, url, params, tag, needToken, callback);
    }

    public void cancelAll(String tag) {
        sQueue.cancelAll(tag);
    }

    private void send(int method, final Context context, String url, JSONObject body, String tag,
                      final boolean needToken, final OnJsonHttpCallback callback) {
        // Read once here and captured, so the header and the 401 check see the same value even if
        // the stored token changes before the reply.
        final String token = needToken ? GKPreferences.getString("token", null) : null;
        JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(method, url,
                body == null ? null : body.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Requires that a non-empty token was sent and that an HTTP reply came back with
                // status 401. Timeouts and the ParseError built below carry no response, so they
                // never count.
                boolean isTokenExpired = !TextUtils.isEmpty(token) && error.networkResponse != null
                        && error.networkResponse.statusCode == 401;
                if (isTokenExpired) {
                    // Runs before onFailure, so the callback already sees the token cleared.
                    GKUtils.showAlertAfterTokenExpired(context);
                }
                if (callback != null) {
                    callback.onFailure(error, isTokenExpired);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // An empty or missing token sends no Authorization header at all.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Token " + token);
                }
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes with the charset from Content-Type, falling back to UTF-8.
                    String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // 空的回答（如 204）交给 onSuccess(null)
                    return Response.success(text.trim().isEmpty() ? null : new JSONObject(text),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Text that is not a JSON object, including a JSON array, ends here and
                    // reaches the error listener as a ParseError.
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Every reply comes from the network, never from Volley's cache.
        request.setShouldCache(false);
        request.setTag(tag);
        sQueue.add(request);
    }
}
