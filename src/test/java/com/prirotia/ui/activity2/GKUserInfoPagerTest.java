/*
 * Saves a full profile on GKServer, stores the reply locally with LoginTools, and opens the
 * read-only profile to check how each stored code is shown. It then follows the edit icon and
 * returns RESULT_OK to see the page reload.
 */
package com.prirotia.ui.activity2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.server.GKServer;
import com.prirotia.utils.LoginTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The read-only profile, filled from what the stand-in server answered. */
@RunWith(RobolectricTestRunner.class)
public class GKUserInfoPagerTest {

    @Before
    public void setUp() throws Exception {
        UserServer.startAndLogin("13900000020");
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void profileShowsTheStoredFactsAndReloadsAfterAnEdit() throws Exception {
        // Codes in this body map to the labels asserted below: gender 1 to "女", user_type 1 to
        // "在职", education 3 to "大专".
        JSONObject reply = UserServer.call("PUT", GKApi.PUT_USER_INFO, "{\"real_name\":\"王五\",\"gender\":1,\"user_type\":1,"
                + "\"address\":\"南京东路1号\",\"profile\":{\"education\":3,\"working_year\":3,\"self_assessment\":[\"踏实\",\"守时\"],"
                + "\"has_healthy_cert\":1,\"work_experiences\":[{\"company_name\":\"鲜茶坊\",\"position_name\":\"店员\",\"duration\":2}]}}",
                GKPreferences.getString("token", ""));
        // The page is built without extras, so the values it shows come from what is saved here.
        LoginTools.saveUserInfoOnLoginSuccessed(reply, true);

        GKUserInfoPager a = Robolectric.buildActivity(GKUserInfoPager.class).setup().get();
        assertEquals("王五", text(a, R.id.user_name_tv));
        assertEquals("女", text(a, R.id.user_male_tv));
        assertEquals("在职", text(a, R.id.user_job_tv));
        assertEquals("大专", text(a, R.id.user_edu_tv));
        // The duration is split over a number view and a unit view, and the two are compared as
        // one string.
        assertEquals("2年", text(a, R.id.user_exp_time) + text(a, R.id.user_exp_time_type));
        assertEquals("南京东路1号", text(a, R.id.userinfo_address));
        // The self_assessment entries are joined with a space.
        assertEquals("踏实 守时", text(a, R.id.user_myself_tv));
        ViewGroup experiences = (ViewGroup) a.findViewById(R.id.userinfo_expre_contain);
        // The experience line is the company name, then two spaces, then the label for duration 2.
        assertEquals("鲜茶坊  6-12个月", ((TextView) experiences.getChildAt(0).findViewById(R.id.userinfo_item_content)).getText().toString());
        ViewGroup other = (ViewGroup) a.findViewById(R.id.userinfo_other_contain);
        assertEquals("无", ((TextView) other.getChildAt(0).findViewById(R.id.userinfo_item_content)).getText().toString());
        assertEquals("有", ((TextView) other.getChildAt(1).findViewById(R.id.userinfo_item_content)).getText().toString());

        UserServer.tap(a.findViewById(R.id.userinfo_edit_img));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(GKUserInfoEditPager.class.getName(), edit.getComponent().getClassName());
        GKPreferences.putString("real_name", "赵六");
        // Returning RESULT_OK from the edit page makes the page reread the name just put in
        // GKPreferences.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("赵六", text(a, R.id.user_name_tv));
        // Still one row: the reload replaces the experience rows rather than adding to them.
        assertEquals(1, experiences.getChildCount());
    }

    /**
     * Reads a TextView's text by id; an id that is not in the layout makes this throw
     * NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
