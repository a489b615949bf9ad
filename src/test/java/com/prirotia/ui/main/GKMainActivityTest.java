/*
 * Boots GKMainActivity and checks what start-up does: running the React app, the version check
 * with its update dialog, caching hot cities and handling a location fix. A fresh server runs for
 * each test, and the React record is cleared first so it holds only this start-up. Start.settle
 * gives the asynchronous work time to finish, and reports picks out the server reports that carry
 * a given key.
 */
package com.prirotia.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.ReactInstanceManager;
import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.MainApplication;
import com.prirotia.Start;
import com.prirotia.server.GKServer;
import com.tencent.map.geolocation.TencentLocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GKMainActivityTest {

    @Before
    public void startServer() throws Exception {
        Start.startServer();
        ReactInstanceManager.clearRecord();
    }

    @After
    public void stopServer() {
        GKServer.stop();
    }

    @Test
    public void startUpStartsTheReactAppChecksTheVersionAndCachesTheHotCities() throws Exception {
        MainApplication app = MainApplication.getInstance();
        // Set before the activity exists, so the version check sends "0.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Robolectric.buildActivity(GKMainActivity.class).setup();
        // Start.settle(1500) lets the start-up requests and the React start finish before anything
        // is asserted.
        Start.settle(1500);
        assertTrue(ReactInstanceManager.getRecord().contains("AppRegistry.runApplication(prirotia, null)"));
        assertEquals("0.9", reports("version_check").get(0).getString("client_version"));
        // 0.9 is older than the server's current version: the update dialog shows
        assertEquals("发现新版本", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // The hot cities must have been written to ACache under "gk_hot_city_cache", first entry
        // "上海".
        JSONArray hot = ACache.get(MainApplication.getInstance()).getAsJSONArray("gk_hot_city_cache");
        assertEquals("上海", hot.getJSONObject(0).getString("name"));
    }

    @Test
    public void locationFixIsStoredReportedOnceAndSentToJs() throws Exception {
        // The fix is set before the activity starts, so start-up receives it.
        TencentLocationManager.setLocation(39.9087, 116.3975, "110101", "北京市", "东城区", "东长安街");
        Robolectric.buildActivity(GKMainActivity.class).setup();
        Start.settle(1500);
        // The stored name and id are the city's, not the district code and name that were passed
        // in.
        assertEquals("北京", GKPreferences.getString("location_current_name"));
        assertEquals("110000", GKPreferences.getString("location_current_tencent_id"));
        assertTrue(ReactInstanceManager.getRecord().toString().contains("receiveLocationStatusEvent"));
        // the same fix ten minutes later is not reported again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Start.settle(500);
        List<JSONObject> reports = reports("lng");
        // Exactly one report carries lng, so the repeated fix was not sent again.
        assertEquals(1, reports.size());
        assertEquals("116.3975", reports.get(0).getString("lng"));
    }

    private static List<JSONObject> reports(String key) {
        // Keeps the server's order; with no match the list is empty and a caller's get(0) throws.
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject report : GKServer.reports()) {
            if (report.has(key)) found.add(report);
        }
        return found;
    }
}
