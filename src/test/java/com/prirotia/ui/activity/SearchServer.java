/*
 * JUnit rule that starts GKServer before each test, points GKApi's host at it, and initialises
 * preferences, Volley and the image loader on the Robolectric application; after() stops the
 * server. Static helpers log a phone number in, send JSON requests that carry the stored token,
 * and find a TextView in a view tree by its exact text.
 */
package com.prirotia.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.server.GKServer;
import com.prirotia.utils.GKImageLoader;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test rule for the search screens: the stand-in server and what the Application would have set up. */
public final class SearchServer extends ExternalResource {

    @Override
    protected void before() throws Exception {
        // The value start(0) returns is used as the port, so URLs built from GKApi.HOST reach this
        // server.
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
        GKPreferences.init(RuntimeEnvironment.getApplication());
        GKHttpApi.initVolley(RuntimeEnvironment.getApplication());
        GKImageLoader.init(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        GKServer.stop();
    }

    /** Logs a new user in (token in GKPreferences). */
    public static void login(String phone) throws Exception {
        call("POST", "auth/code", "{\"phone\":\"" + phone + "\"}");
        // Logs in with the code GKServer.smsCode reports for the phone that was just sent to
        // auth/code; a reply without "token" makes getString throw.
        JSONObject user = call("POST", "login", "{\"phone\":\"" + phone + "\",\"verify_code\":\"" + GKServer.smsCode(phone) + "\"}");
        GKPreferences.putString("token", user.getString("token"));
    }

    public static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GKApi.HOST + path).openConnection();
        c.setRequestMethod(method);
        // Without a stored token, the header is "Token " with nothing after it.
        c.setRequestProperty("Authorization", "Token " + GKPreferences.getString("token", ""));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw before any parsing, and the reply must be a
        // single JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The view under root that shows the text. */
    public static View find(View root, String text) {
        // Pre-order, depth-first search: the root is checked before its children, the first match
        // wins, and null means nothing matched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
