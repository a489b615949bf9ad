/*
 * Exercises the settings activity against a local server that is started and logged in before each
 * test and stopped after it. One test waits for the first load, confirms turning location off,
 * turns job push off and picks a city through the city picker's result. It then saves and reads
 * the settings back from the server with the stored token. The other test logs out and checks that
 * the token is cleared locally and refused by the server.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.entity.SelectItem;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.UserServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Settings: push and city saved to the stand-in server, the location switch, logout. */
@RunWith(RobolectricTestRunner.class)
public class GKSettingPagerTest {

    @Before
    public void setUp() throws Exception {
        UserServer.startAndLogin("13900000017");
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void loadsTheSettingsThenSavesPushAndCity() throws Exception {
        final GKSettingPager a = Robolectric.buildActivity(GKSettingPager.class).setup().get();
        // This flag, spelled as it stands, turns false once the page has loaded its settings, so
        // no switch is touched before that.
        UserServer.await(() -> !GKPreferences.getBoolean("is_firsh_open_setting", true));

        // 关定位要确认
        ((CompoundButton) a.findViewById(R.id.setting_lbs_switch)).setChecked(false);
        // Unchecking the switch only asks for confirmation; the preference changes after the
        // dialog's confirm button is clicked.
        UserServer.inDialog(a.getString(R.string.close_lbs_confirm)).performClick();
        assertFalse(GKPreferences.getBoolean("is_lbs_enable", true));

        ((CompoundButton) a.findViewById(R.id.new_job_push_switch)).setChecked(false);
        // With push off, the notice section is hidden, but the city row can still be tapped.
        assertEquals(View.GONE, a.findViewById(R.id.notice_setting_layout).getVisibility());
        UserServer.tap(a.findViewById(R.id.notice_adress_layout));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(GKSelectCityPager.class.getName(), pick.getComponent().getClassName());
        // The picker is never built. The SelectItem is delivered as its result straight to the
        // settings page.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("selected_item", new SelectItem("330100", "杭州", 30.2741, 120.1551)));

        UserServer.tap(a.findViewById(R.id.setting_save_tv));
        UserServer.await(() -> UserServer.inDialog(a.getString(R.string.setting_dialog_save_success)) != null);
        // The page finishes only after the success dialog is dismissed.
        UserServer.inDialog(a.getString(android.R.string.ok)).performClick();
        assertTrue(a.isFinishing());
        assertFalse(GKPreferences.getBoolean("can_new_job_push", true));
        assertEquals("杭州", GKPreferences.getString("new_job_city", ""));
        // Reading the settings from the server shows that the save reached it and did not only
        // change local preferences.
        JSONObject setting = UserServer.call("GET", GKApi.PUT_SET_INFO, null, GKPreferences.getString("token", ""));
        assertFalse(setting.getBoolean("new_job_notification_enable"));
        assertEquals("杭州", setting.getJSONArray("city_list").getJSONObject(0).getString("name"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        // The token is kept before logout, because logout removes it from preferences.
        final String token = GKPreferences.getString("token", "");
        final GKSettingPager a = Robolectric.buildActivity(GKSettingPager.class).setup().get();
        UserServer.tap(a.findViewById(R.id.setting_login_out_layout));
        UserServer.inDialog(a.getString(android.R.string.ok)).performClick();
        UserServer.await(a::isFinishing);
        assertNull(GKPreferences.getString("token", null));

        try {
            // The old token must now fail with an IOException.
            UserServer.call("GET", GKApi.PUT_USER_INFO, null, token);
            fail("the old token still works");
        } catch (IOException expected) {
            // 401: 服务器上的登录已结束
        }
    }
}
