package com.hyphenate.easeui.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.http.OnJsonHttpCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GKHttpApiTest {

    private HttpServer mServer;
    private String mBase;
    private final Object[] mResult = new Object[2];
    private final OnJsonHttpCallback mCallback = new OnJsonHttpCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            mResult[0] = response;
        }

        @Override
        public void onFailure(VolleyError error, boolean isTokenExpired) {
            mResult[0] = error;
            mResult[1] = isTokenExpired;
        }
    };

    @Before
    public void setUp() throws Exception {
        // 带 "Token good" 的请求回显请求体和方法，其它带 token 的请求回答 401
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            int status = auth == null || auth.equals("Token good") ? 200 : 401;
            Map<String, Object> echo = new HashMap<>();
            echo.put("method", exchange.getRequestMethod());
            echo.put("auth", String.valueOf(auth));
            echo.put("body", body.toString());
            byte[] out = new JSONObject(echo).toString().getBytes();
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        GKPreferences.init(RuntimeEnvironment.getApplication());
        GKHttpApi.initVolley(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 250 && mResult[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void postSendsTheParamsAsJsonWithTheTokenOnlyWhenAsked() throws Exception {
        GKPreferences.putString("token", "good");
        Map<String, Object> params = new HashMap<>();
        params.put("phone", "13800000000");
        GKHttpApi.getInstance().post(null, mBase + "login", params, "POST_LOGIN", true, mCallback);
        await();
        JSONObject answer = (JSONObject) mResult[0];
        assertEquals("POST", answer.getString("method"));
        assertEquals("Token good", answer.getString("auth"));
        assertEquals("13800000000", new JSONObject(answer.getString("body")).getString("phone"));

        mResult[0] = null;
        GKHttpApi.getInstance().get(null, mBase + "init", "APP_INIT", false, mCallback);
        await();
        assertEquals("null", ((JSONObject) mResult[0]).getString("auth"));
    }

    @Test
    public void a401ToATokenRequestReportsTheTokenExpiredAndLogsOut() throws Exception {
        GKPreferences.putString("token", "old");
        GKHttpApi.getInstance().get(null, mBase + "user", "GET_USER", mCallback);
        await();
        assertTrue(mResult[0] instanceof VolleyError);
        assertTrue((Boolean) mResult[1]);
        assertNull(GKPreferences.getString("token"));

        // 服务器不可达：失败但不是 token 过期
        mResult[0] = null;
        mServer.stop(0);
        GKHttpApi.getInstance().get(null, mBase + "user", "GET_USER", mCallback);
        await();
        assertTrue(mResult[0] instanceof VolleyError);
        assertFalse((Boolean) mResult[1]);
    }
}
