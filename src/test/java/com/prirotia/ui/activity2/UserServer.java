/*
 * Shared helper for the profile and message-list tests. It starts GKServer on a free port, points
 * GKApi at it and logs a user in through the app's own login code. It also offers raw HTTP calls,
 * a second server with a fixed answer, and ways to tap, find dialog text, and wait on
 * Robolectric's main looper for answers that arrive on other threads.
 */
package com.prirotia.ui.activity2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirotia.server.GKServer;
import com.prirotia.utils.LoginTools;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The stand-in server for the profile tests: started, one user logged in as the app stores a login. */
public final class UserServer {

    public static void startAndLogin(String phone) throws Exception {
        // Port 0 asks for any free port, and start returns the one it took.
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
        GKPreferences.init(RuntimeEnvironment.getApplication());
        GKHttpApi.initVolley(RuntimeEnvironment.getApplication());
        // The ImageLoader instance is shared by the whole process, so it is initialised only by
        // the first test that gets here.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // The code must be requested first, because the login form sends the code that
        // GKServer.smsCode reports for this phone.
        call("POST", GKApi.POST_AUTH_CODE, "phone=" + phone, null);
        JSONObject user = call("POST", GKApi.POST_LOGIN, "phone=" + phone + "&verify_code=" + GKServer.smsCode(phone), null);
        // Storing the login answer through LoginTools puts the token and profile fields into
        // GKPreferences the same way the app does after a login.
        LoginTools.saveUserInfoOnLoginSuccessed(user, false);
    }

    /** A request as another client would send it, with the logged-in user's token. */
    public static JSONObject call(String method, String url, String form, String token) throws Exception {
        // Uses plain HttpURLConnection, not the app's Volley stack, and parses the whole body as
        // one JSON object; a non-2xx answer throws from getInputStream.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            // A null token sends no Authorization header.
            c.setRequestProperty("Authorization", "Token " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the entire stream at once; an empty body throws
            // instead of parsing.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    private static HttpServer sAnswering;
    /**
     * volatile because the handler reads it on the HTTP server's thread while tests set it on
     * their own.
     */
    private static volatile byte[] sAnswer;

    /** The address of a second server that answers every request 200 with that body; "" is an empty answer. */
    public static synchronized String answering(String body) throws IOException {
        // The server is created once and then reused, and each call only swaps the body, so every
        // URL returned so far answers with the latest one.
        if (sAnswering == null) {
            sAnswering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            sAnswering.createContext("/", ex -> {
                // A length of -1 tells HttpServer that no body follows, and writing the empty
                // array afterwards then sends nothing.
                ex.sendResponseHeaders(200, sAnswer.length == 0 ? -1 : sAnswer.length);
                ex.getResponseBody().write(sAnswer);
                ex.close();
            });
            sAnswering.start();
        }
        sAnswer = body.getBytes(StandardCharsets.UTF_8);
        return "http://127.0.0.1:" + sAnswering.getAddress().getPort() + "/";
    }

    /** A tap as a person makes it: the screens ignore a second tap within GKUtils' click interval. */
    public static void tap(View view) throws InterruptedException {
        // Sleeping 550 ms outlasts the interval, so each tap counts even right after the previous
        // one.
        Thread.sleep(550);
        view.performClick();
    }

    /** The shown view whose text is text, in the latest dialog, or null. */
    public static View inDialog(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // Only shown TextViews match, so hidden views with the same text are skipped; the search
        // is depth-first and returns the first match.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), at most 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds of idling the looper and sleeping 20 ms, about 10 s in all.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted during the final sleep, and the assertion turns a
        // timeout into a test failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }
}
