/*
 * Robolectric tests for the sheets that store pages open. Each test registers itself on the
 * default EventBus, clicks through a sheet, and checks either the activity result or the events
 * collected in mEvents. setUp starts GKServer and sets the host; tearDown unregisters from the bus
 * before stopping the server. login and call post form-encoded bodies with no Authorization
 * header, unlike SearchServer's JSON helpers.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.entity.RequireItem;
import com.prirotia.events.RevokeFeedBackEvent;
import com.prirotia.events.SyncJobEvent;
import com.prirotia.events.UserApplyEvent;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.GKUserInfoCompletePager;
import com.prirotia.ui.activity2.UserServer;
import com.prirotia.ui.activity2.GKUserWorkTimePager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

/** The sheets the store pages open: share, revoke reason, and the three apply sheets. */
@RunWith(RobolectricTestRunner.class)
public class StoreSheetsTest {

    /**
     * Events are kept in arrival order; JUnit makes a new instance for each test, so every test
     * starts with an empty list.
     */
    private final List<Object> mEvents = new ArrayList<>();

    /**
     * EventBus finds these handlers by the onEvent name and, by default, calls them on the posting
     * thread, so an event posted during a click is already in the list when performClick returns.
     */
    public void onEvent(UserApplyEvent e) { mEvents.add(e); }
    public void onEvent(RevokeFeedBackEvent e) { mEvents.add(e); }
    public void onEvent(SyncJobEvent e) { mEvents.add(e); }

    @Before
    public void setUp() throws Exception {
        GKPreferences.init(RuntimeEnvironment.getApplication());
        GKHttpApi.initVolley(RuntimeEnvironment.getApplication());
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
        EventBus.getDefault().register(this);
        Thread.sleep(600); // GKUtils.isViolentClick drops a click within 500 ms of the last
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so without this the old instance would keep
        // collecting later tests' events.
        EventBus.getDefault().unregister(this);
        GKServer.stop();
    }

    /** Logs in on the stand-in server as the app would and stores the token. */
    static void login(String phone) throws Exception {
        call("auth/code", "phone=" + phone);
        JSONObject user = new JSONObject(call("login", "phone=" + phone + "&verify_code=" + GKServer.smsCode(phone)));
        GKPreferences.putString("token", user.getString("token"));
    }

    static String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GKApi.HOST + path).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST, so every call made here is a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Returns the whole body as text; an empty body makes next() throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }


    @Test
    public void shareReturnsThePlatformAndRevokeReportsTheReason() {
        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.share_wx_circle_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // The clicked button is expected to put job_share_type 101 in the result intent.
        assertEquals(101, shadowOf(share).getResultIntent().getIntExtra("job_share_type", 0));
        assertTrue(share.isFinishing());

        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKRevokeReasonPager.class)
                .putExtra("action_type", 2).putExtra("application_id", "7");
        Activity revoke = Robolectric.buildActivity(GKRevokeReasonPager.class, it).setup().get();
        // btn_02 should post a RevokeFeedBackEvent with reason 1 and the application_id passed in
        // the intent, here "7".
        revoke.findViewById(R.id.btn_02).performClick();
        RevokeFeedBackEvent e = (RevokeFeedBackEvent) mEvents.get(0);
        assertEquals(1, e.reason);
        assertEquals("7", e.applicationId);
    }

    @Test
    public void applySheetsPostTheApplication() throws Exception {
        // Seeds the profile the apply sheet reads; education is stored as the string "3" but is
        // expected in the params as the number 3.
        GKPreferences.putString("real_name", "王小明");
        GKPreferences.putString("phone", "13800000001");
        GKPreferences.putString("birthday", "1998-05-01");
        GKPreferences.putString("gender", "0");
        GKPreferences.putString("education", "3");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKApplyUserInfoPager.class).putExtra("job_id", 2);
        Activity info = Robolectric.buildActivity(GKApplyUserInfoPager.class, it).setup().get();
        info.findViewById(R.id.save_job_layout).performClick();
        // remove(0) empties the list, so the next sheet's event also lands at index 0.
        UserApplyEvent apply = (UserApplyEvent) mEvents.remove(0);
        assertEquals(2, apply.getParams().get("job"));
        assertEquals(3, apply.getParams().get("education"));
        assertEquals("13800000001", apply.getParams().get("phone"));

        // The address param is expected to come from this preference.
        GKPreferences.putString("home_adress", "南京东路1号");
        // The second time entry has "body" instead of "head_line"; only its id, 6, is expected in
        // working_time.
        it = new Intent(RuntimeEnvironment.getApplication(), GKUserWorkTimePager.class).putExtra("select_job_id", 2)
                .putExtra("select_work_time", "[{\"id\":\"5\",\"head_line\":\"早班\"},{\"id\":\"6\",\"body\":\"晚班\"}]");
        Activity time = Robolectric.buildActivity(GKUserWorkTimePager.class, it).setup().get();
        ListView list = time.findViewById(R.id.time_list_view);
        // getView builds the row for position 1, and clicking its check button selects the entry
        // with id 6.
        list.getAdapter().getView(1, null, list).findViewById(R.id.check_btn).performClick();
        time.findViewById(R.id.btn_ok).performClick();
        apply = (UserApplyEvent) mEvents.remove(0);
        assertEquals("[\"6\"]", apply.getParams().get("working_time").toString());
        assertEquals("南京东路1号", apply.getParams().get("address"));

        // The completion sheet runs as a second logged-in phone, so a token is in GKPreferences.
        login("13800000002");
        HashMap<String, RequireItem> need = new HashMap<>();
        // Requirements are keyed by profile field, and has_healthy_cert is the one this sheet must
        // ask for.
        need.put("has_healthy_cert", new RequireItem(2, "健康证", "has_healthy_cert"));
        it = new Intent(RuntimeEnvironment.getApplication(), GKUserInfoCompletePager.class).putExtra("param_is_apply", true)
                .putExtra("select_job_id", 2).putExtra("param_need_matches", need);
        Activity complete = Robolectric.buildActivity(GKUserInfoCompletePager.class, it).setup().get();
        ((RadioGroup) complete.findViewById(R.id.healthy_cert)).check(R.id.item_1);
        // The earlier clicks in this test fall inside the same throttle window, so this wait lets
        // btn_ok's click through.
        Thread.sleep(600);
        complete.findViewById(R.id.btn_ok).performClick();
        // The SyncJobEvent arrives after performClick returns, hence the poll instead of a direct
        // check.
        UserServer.await(() -> !mEvents.isEmpty());
        SyncJobEvent sync = (SyncJobEvent) mEvents.get(0);
        assertEquals(2, sync.jobId);
        // Checking item_1 is expected to send has_healthy_cert as 1.
        assertEquals(1, sync.profile.getInt("has_healthy_cert"));
    }
}
