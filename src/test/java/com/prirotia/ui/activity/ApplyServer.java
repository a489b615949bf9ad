/*
 * Shared setup for the activity tests. It points GKApi at a local GKServer on a free port and
 * initialises preferences, Volley and the image loader against the Robolectric application. It
 * then logs in a new user and applies for job 1 through SearchServer, so a test starts with one
 * listed application. tap clicks a view and drains the main looper so the click's posted work runs
 * before the caller asserts.
 */
package com.prirotia.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.server.GKServer;
import com.prirotia.utils.GKImageLoader;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test support: the stand-in server with a logged-in user who applied for job 1. */
final class ApplyServer {
    /**
     * Incremented on each start, so every start logs in a different user; it is static, so numbers
     * stay distinct across tests in one run.
     */
    private static int sPhone;

    private ApplyServer() {
    }

    /** Starts the server, logs a new user in (token in GKPreferences) and applies for job 1: the application as listed. */
    static JSONObject startWithApplication() throws Exception {
        // start(0) takes any free port. The returned port builds the host, which must be set
        // before Volley sends a request.
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
        GKPreferences.init(RuntimeEnvironment.getApplication());
        GKHttpApi.initVolley(RuntimeEnvironment.getApplication());
        GKImageLoader.init(RuntimeEnvironment.getApplication());
        // %04d pads to four digits, so the first call uses phone "13800000001".
        String phone = "1380000" + String.format("%04d", ++sPhone);
        SearchServer.login(phone);
        SearchServer.call("POST", "job/apply", "{\"job\":\"1\"}");
        return application();
    }

    static JSONObject application() throws Exception {
        // Returns the first entry of the user's applications. It throws JSONException if the list
        // is empty.
        return SearchServer.call("GET", "user/apply", null).getJSONArray("results").getJSONObject(0);
    }

    /** Taps the view, after the pause GKUtils.isViolentClick asks between two taps. */
    static void tap(View view) throws Exception {
        Thread.sleep(550);
        view.performClick();
        // Idling runs the handlers the click posted, so their effects are visible when tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
