/*
 * Tests for the prize pages. setUp starts the server, logs a user in and moves an application for
 * job 1 to hired. The tests then open the prize list, draw page, viewer and rules from the intents
 * each page starts. The application id is also the prize id the pages pass on. Results from the
 * server arrive later, so checks poll with UserServer.await, and status lays out the list's rows
 * by hand before reading them.
 */
package com.prirotia.ui.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.events.SyncPrizeEvent;
import com.prirotia.server.GKServer;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import de.greenrobot.event.EventBus;

/** The start-work prizes: the list, drawing one, the prize with its share, the rules. */
@RunWith(RobolectricTestRunner.class)
public class GKPrizePagersTest {

    /**
     * Set in setUp; the list hands it to the draw page as the "id" extra.
     */
    private String mApplication;
    /**
     * Counts SyncPrizeEvents, only while the second test is registered.
     */
    private int mSynced;

    @Before
    public void setUp() throws Exception {
        UserServer.startAndLogin("13900001601");
        // hired for job 1: apply, accept the interview, accept the offer
        String token = GKPreferences.getString("token", "");
        // The application_id from the apply reply is the handle for both feedback calls that
        // follow.
        mApplication = UserServer.call("POST", GKApi.POST_APPLY_JOB, "job=1", token).getString("application_id");
        UserServer.call("POST", GKApi.EVENT_FEEDBACK, "application=" + mApplication + "&reply_code=1", token);
        UserServer.call("POST", GKApi.EVENT_FEEDBACK, "application=" + mApplication + "&reply_code=1", token);
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void confirmingTheJobDrawsThePrizeAndTheListShowsItsCode() throws Exception {
        GKPrizeListPager list = Robolectric.buildActivity(GKPrizeListPager.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle_view);
        UserServer.await(() -> status(rows) != null);
        // A hired application without a prize shows the confirm-hiring status.
        assertEquals("我确认已入职", status(rows).getText().toString());

        UserServer.tap(rows.getChildAt(0));
        // Confirming in the dialog starts the draw page with the application id.
        UserServer.inDialog("好的").performClick();
        Intent draw = shadowOf(list).getNextStartedActivity();
        assertEquals(mApplication, draw.getStringExtra("id"));

        final GKOpenPrizePager open = Robolectric.buildActivity(GKOpenPrizePager.class, draw).setup().get();
        UserServer.tap(open.findViewById(R.id.prize_btn));
        // The viewer starts only after the draw reply, so the test waits for it.
        UserServer.await(() -> shadowOf(open).peekNextStartedActivity() != null);
        JSONObject prize = new JSONObject(shadowOf(open).getNextStartedActivity()
                .getStringExtra(GKPrizeViewerPager.PARAM_PRIZE_INFO));
        // The prize's id is the application it was drawn for.
        assertEquals(mApplication, prize.getString("id"));
        // SyncPrizeEvent reloads the list
        UserServer.await(() -> "查看兑奖码".equals(status(rows).getText().toString()));

        // a prize is drawn once: a second draw fails and offers a retry
        UserServer.tap(open.findViewById(R.id.prize_btn));
        // Both texts are looked up in the dialog shown for the failed draw.
        UserServer.await(() -> UserServer.inDialog("重试") != null);
        assertNotNull(UserServer.inDialog("抽奖失败"));
    }

    @Test
    public void aDrawAnsweredWithoutItsPrizeClosesTheProgressAndTellsTheList() throws Exception {
        // Replaces the draw endpoint with one that answers {"code":0} and carries no prize data.
        GKApi.GET_PRIZE_RESULT = UserServer.answering("{\"code\":0}");
        EventBus.getDefault().register(this);
        try {
            Intent draw = new Intent(RuntimeEnvironment.getApplication(), GKOpenPrizePager.class).putExtra("id", mApplication);
            GKOpenPrizePager open = Robolectric.buildActivity(GKOpenPrizePager.class, draw).setup().get();
            UserServer.tap(open.findViewById(R.id.prize_btn));
            // The latest dialog right after the tap is the draw's progress dialog.
            final Dialog drawing = ShadowDialog.getLatestDialog();
            UserServer.await(() -> !drawing.isShowing());
            // With no prize in the reply, no viewer is opened, yet the list is told exactly once.
            assertNull(shadowOf(open).getNextStartedActivity());
            assertEquals(1, mSynced);
        } finally {
            // Kept in finally so that a failed assertion never leaves this instance on the default
            // bus.
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(SyncPrizeEvent e) {
        mSynced++;
    }

    @Test
    public void theDrawnPrizeShowsItsCodeSharesToMomentsAndTheRulesOpen() throws Exception {
        // Draws the prize over HTTP beforehand, so tapping the list's row opens the viewer instead
        // of the draw page.
        UserServer.call("POST", GKApi.GET_PRIZE_RESULT, "app_id=" + mApplication, GKPreferences.getString("token", ""));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installs a package under that name on the shadow package manager before sharing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        GKPrizeListPager list = Robolectric.buildActivity(GKPrizeListPager.class).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle_view);
        UserServer.await(() -> status(rows) != null);
        UserServer.tap(rows.getChildAt(0));
        // Tapping a drawn prize starts the viewer with the prize passed as a JSON string.
        Intent show = shadowOf(list).getNextStartedActivity();
        JSONObject prize = new JSONObject(show.getStringExtra(GKPrizeViewerPager.PARAM_PRIZE_INFO));

        GKPrizeViewerPager viewer = Robolectric.buildActivity(GKPrizeViewerPager.class, show).setup().get();
        assertEquals(prize.getString("amount"), ((TextView) viewer.findViewById(R.id.prize_money)).getText().toString());
        assertEquals("兑奖码：" + prize.getString("prize_code"),
                ((TextView) viewer.findViewById(R.id.prize_code)).getText().toString());
        UserServer.tap(viewer.findViewById(R.id.share_btn));
        UserServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享成功"));
        // The latest recorded share names the platform first and includes the poster link.
        String share = UMShareAPI.getShares().get(UMShareAPI.getShares().size() - 1);
        assertTrue(share, share.startsWith("WEIXIN_CIRCLE") && share.contains("poster-lottery.html"));
        // the link's values are URL-encoded
        assertTrue(share, share.contains("&companyName=" + URLEncoder.encode(prize.getString("store_name"), "UTF-8") + "&"));

        // The rules link is on the list page, not on the viewer.
        UserServer.tap(list.findViewById(R.id.prize_rule));
        Intent rules = shadowOf(list).getNextStartedActivity();
        GKPrizeRulePager rulePager = Robolectric.buildActivity(GKPrizeRulePager.class, rules).setup().get();
        rulePager.findViewById(R.id.close_btn).performClick();
        assertTrue(rulePager.isFinishing());
    }

    /** The first row's status, once the list has laid it out. */
    private static TextView status(RecyclerView rows) {
        // measure(0, 0) passes an unspecified spec; the fixed 1080x1920 layout then makes the
        // RecyclerView create its rows so getChildAt can find them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Returns null until the adapter has rows, which await treats as not ready yet.
        return rows.getChildCount() == 0 ? null : (TextView) rows.getChildAt(0).findViewById(R.id.status_label);
    }
}
