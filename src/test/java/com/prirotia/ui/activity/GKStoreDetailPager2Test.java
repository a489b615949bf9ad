/*
 * Tests the store detail activity and its first-generation variant against a local server started
 * before each test. open builds the page from a job_query and waits until the card container shows
 * a card. card waits out the click debounce before finding a view on the front card. confirm waits
 * for a dialog button and clicks it, and get reads a server path with the stored token. The test
 * object registers on EventBus to count lottery events, and mPage is kept so tearDown can destroy
 * the page.
 */
package com.prirotia.ui.activity;

import static com.prirotia.ui.activity2.UserServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKShareUtils;
import com.prirotia.R;
import com.prirotia.app.GKDayPreferences;
import com.prirotia.events.WxLotteryEvent;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.GKUserInfoCompletePager;
import com.prirotia.ui.activity2.GKUserWorkTimePager;
import com.prirotia.ui.activity2.UserServer;
import com.prirotia.utils.GKImageLoader;
import com.prirotia.view.GKCardContainer;
import com.prirotia.view.GKPositionCardView;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

/** The store page: store and jobs from job_query on cards, apply, reapply, job check, favourite, revoke, share, the requirement sheets. */
@RunWith(RobolectricTestRunner.class)
public class GKStoreDetailPager2Test {

    /**
     * Counts the WxLotteryEvent posts received through onEvent while this test is registered.
     */
    private int mLotteryEvents;
    /**
     * Controller of the page under test. tearDown destroys it, so every test must set it, either
     * through open or directly.
     */
    private ActivityController<? extends Activity> mPage;

    /**
     * This EventBus finds subscriber methods by the name onEvent, so this method must stay public
     * and keep that name.
     */
    public void onEvent(WxLotteryEvent e) { mLotteryEvents++; }

    @Before
    public void setUp() throws Exception {
        // The preference store, Volley and the image loader are set up for each test before any
        // page is built.
        GKPreferences.init(RuntimeEnvironment.getApplication());
        GKHttpApi.initVolley(RuntimeEnvironment.getApplication());
        GKImageLoader.init(RuntimeEnvironment.getApplication());
        // Port 0 lets GKServer choose a free port. It returns that port, and the port becomes part
        // of the API host.
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first means the next test's counter never receives events from this one.
        EventBus.getDefault().unregister(this);
        mPage.destroy(); // unsubscribes the page from EventBus
        GKServer.stop();
    }

    private Activity open(String query) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKStoreDetailPager2.class).putExtra("job_query", query);
        mPage = Robolectric.buildActivity(GKStoreDetailPager2.class, it).setup();
        Activity page = mPage.get();
        // getShowItem stays null until the server's job list has been bound, so every later card
        // lookup depends on this wait.
        await(() -> ((GKCardContainer) page.findViewById(R.id.card_container)).getShowItem() != null);
        return page;
    }

    private View card(Activity page, int id) throws Exception {
        Thread.sleep(600); // GKUtils.isViolentClick drops a click within 500 ms of the last
        return ((GKCardContainer) page.findViewById(R.id.card_container)).getShowItem().findViewById(id);
    }

    /** Clicks the button with this text in the dialog shown last, once it shows that text. */
    private static void confirm(String text) throws Exception {
        await(() -> UserServer.inDialog(text) != null);
        UserServer.inDialog(text).performClick();
    }

    private static String get(String path) throws Exception {
        // Sends the saved token in a Token authorization header. The \A delimiter makes Scanner
        // return the whole response body as one token.
        HttpURLConnection c = (HttpURLConnection) new URL(GKApi.HOST + path).openConnection();
        c.setRequestProperty("Authorization", "Token " + GKPreferences.getString("token", ""));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void appliesFromTheCardThenChecksTheJobAndReapplies() throws Exception {
        // StoreSheetsTest.login signs this number in on the server and stores its token, which
        // applying needs.
        StoreSheetsTest.login("13800000003");
        Activity page = open("job=2");
        assertEquals("鲜茶坊", ((TextView) page.findViewById(R.id.brand_name)).getText().toString());
        assertEquals("南京东路店", ((TextView) page.findViewById(R.id.store_name)).getText().toString());
        assertEquals("收银员", ((TextView) card(page, R.id.job_title)).getText().toString());

        card(page, R.id.btn_apply).performClick();
        confirm("确定"); // success dialog: 确定 opens the chat with the store manager
        // The toast reports one active application out of a limit of 25.
        assertEquals("1/25\n您最多可以有25个进行中的申请，已经申请了1个岗位啦！", ShadowToast.getTextOfLatestToast());
        // Robolectric records the chat's start on the page or the application
        await(() -> shadowOf(page).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Only one of the two shadows holds the start, so the one that has it is consumed.
        Intent chat = shadowOf(page).peekNextStartedActivity() != null ? shadowOf(page).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GKIMChatPager.class.getName(), chat.getComponent().getClassName());
        assertEquals("manager_1", chat.getStringExtra("userId"));
        // A successful apply leaves need_complete_profile false.
        assertFalse(GKPreferences.getBoolean("need_complete_profile", true));

        card(page, R.id.btn_apply).performClick();
        confirm("确定"); // "already applied": 确定 reapplies, and the success dialog shows again
        // The second success dialog is recognised by its 暂时不用 button, because the earlier dialog
        // also showed 确定.
        await(() -> UserServer.inDialog("暂时不用") != null);
    }

    @Test
    public void robotInterviewAppliesAfterReloadingAndOnlyOnce() throws Exception {
        StoreSheetsTest.login("13800000006");
        Activity page = open("job=1");
        card(page, R.id.btn_apply).performClick(); // job 1 interviews with the robot
        // The server's robot apply list grows to one entry. The second click must leave it at one
        // and show the already-applied dialog instead.
        await(() -> new JSONObject(get("robot/apply")).getJSONArray("results").length() == 1);
        card(page, R.id.btn_apply).performClick();
        await(() -> UserServer.inDialog("您已经申请过该岗位") != null);
        assertEquals(1, new JSONObject(get("robot/apply")).getJSONArray("results").length());
    }

    @Test
    public void robotInterviewAppliesAfterTheHealthCertificateNote() throws Exception {
        StoreSheetsTest.login("13800000008");
        Activity page = open("job=3");
        // job 3 interviews with the robot; here the user lacks its health certificate and there are no working times to pick
        ((GKPositionCardView) ((GKCardContainer) page.findViewById(R.id.card_container)).getShowItem()).updateInfo(new JSONObject(
                "{id:3,robot_interview_enable:true,position:{},categorized_benefits:{},all_requirements:{},matching_result:[{name:'健康证',status:1}]}"));
        card(page, R.id.btn_apply).performClick();
        // 确定 dismisses the note, and the robot apply still goes through after it.
        confirm("确定");
        await(() -> new JSONObject(get("robot/apply")).getJSONArray("results").length() == 1);
    }

    @Test
    public void aSingleJobCardShowsAndFlipsOnceTheStoreHasMore() throws Exception {
        Activity page = open("job=3");
        GKCardContainer cards = page.findViewById(R.id.card_container);
        // Advances the main looper past the cards' animation, so the scale read next is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the cards' 300 ms move into place
        // A job card shown alone sits at 0.94 scale.
        assertEquals(0.94f, cards.getShowItem().getScaleX(), 0.001f);
        JSONObject job = new JSONObject("{position:{},categorized_benefits:{},all_requirements:{}}");
        // Giving the container two jobs turns flipping on.
        cards.setDatas(Arrays.asList(job, job));
        assertTrue(cards.isFlipEnable());
    }

    @Test
    public void flippingBackKeepsBothJobCards() throws Exception {
        Activity page = open("job=2");
        GKCardContainer cards = page.findViewById(R.id.card_container);
        cards.preCard(); // an upward fling on the front card
        // Both cards stay attached after flipping back, and the store's other job is now in front.
        assertEquals(2, cards.getChildCount());
        assertEquals("茶饮师", ((TextView) cards.getShowItem().findViewById(R.id.job_title)).getText().toString());
    }

    @Test
    public void favouriteRevokeAndShareWithTheLotteryCounters() throws Exception {
        StoreSheetsTest.login("13800000004");
        // The user has already applied to job 2 on the server before the page opens, so the card
        // offers revoke.
        StoreSheetsTest.call("job/apply", "job=2&token=" + GKPreferences.getString("token", ""));
        Activity page = open("job=2");

        card(page, R.id.btn_favorite).performClick();
        await(() -> new JSONObject(get("favorites")).getJSONArray("results").length() == 1);

        card(page, R.id.btn_revoke).performClick();
        // Revoking opens the reason page first. It is built from that intent, and its first reason
        // button is clicked.
        Intent reason = shadowOf(page).getNextStartedActivity();
        Robolectric.buildActivity(GKRevokeReasonPager.class, reason).setup().get().findViewById(R.id.btn_01).performClick();
        // The server's summary reflects the revoke first, and only then does the card's apply text
        // change.
        await(() -> get("user/apply").contains("已取消申请：0"));
        await(() -> "您已撤销该职位的申请".equals(((TextView) ((GKCardContainer) page.findViewById(R.id.card_container))
                .getShowItem().findViewById(R.id.apply_text)).getText().toString()));

        // Installing the package com.tencent.mm in the shadow package manager before initShare
        // makes sharing find that app.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        GKShareUtils.initShare(); // as MainApplication does
        // With lottery_enable on, a successful share posts the WxLotteryEvent that this test
        // counts.
        GKPreferences.putBoolean("lottery_enable", true);
        card(page, R.id.btn_share).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share page is never built. Its result, with share type 100, is handed straight back
        // to the store page.
        shadowOf(page).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("job_share_type", 100));
        await(() -> mLotteryEvents == 1);
        // The last recorded share carries the job's share path with the company, job and domain
        // values.
        assertTrue(UMShareAPI.getShares().get(UMShareAPI.getShares().size() - 1).contains("share/job?company=xcf&job=2&domain=xcf"));
        // The day's share counter rises from 0 to 1, and a dialog with a 好的 button is left
        // showing.
        assertEquals(1, GKDayPreferences.getInt("today_share_times", 0));
        assertTrue(UserServer.inDialog("好的").isShown());
    }

    @Test
    public void aJobWithRequirementsAsksForTheProfileThenTheWorkingTime() throws Exception {
        StoreSheetsTest.login("13800000007");
        Activity page = open("job=3");
        card(page, R.id.btn_apply).performClick();
        // Job 3 has requirements this user has not filled in, so applying opens the profile sheet
        // first.
        Intent need = shadowOf(page).getNextStartedActivity();
        assertEquals(GKUserInfoCompletePager.class.getName(), need.getComponent().getClassName());
        Activity sheet = Robolectric.buildActivity(GKUserInfoCompletePager.class, need).setup().get();
        ((RadioGroup) sheet.findViewById(R.id.healthy_cert)).check(R.id.item_1);
        // Waits out the 500 ms click debounce before the sheet's OK is clicked.
        Thread.sleep(600);
        sheet.findViewById(R.id.btn_ok).performClick();
        // Saving the sheet makes the store page go on to the working-time page.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(GKUserWorkTimePager.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstGenerationPageShowsTheJobPagesAndApplies() throws Exception {
        StoreSheetsTest.login("13800000005");
        GKPreferences.putString("real_name", "王小明");
        GKPreferences.putString("birthday", "1998-05-01");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKStoreDetailPager.class).putExtra("job_query", "job=2");
        // The first-generation page takes the same job_query but lists jobs in a ViewPager and
        // shows brand and store in one text.
        mPage = Robolectric.buildActivity(GKStoreDetailPager.class, it).setup();
        Activity page = mPage.get();
        ViewPager jobs = page.findViewById(R.id.store_jobs_viewpager);
        await(() -> jobs.getAdapter().getCount() == 2);
        assertEquals("鲜茶坊南京东路店", ((TextView) page.findViewById(R.id.store_name)).getText().toString());

        Thread.sleep(600);
        page.findViewById(R.id.store_detail_btn).performClick();
        Intent desc = shadowOf(page).getNextStartedActivity();
        // The store details button passes the brand image paths to the description page, which is
        // built from that intent.
        assertTrue(desc.getStringExtra("brand_images").endsWith("files/store_1_1.png"));
        Activity about = Robolectric.buildActivity(GKStoreDescPager.class, desc).setup().get();
        assertEquals("鲜茶坊用当季鲜果和好茶现做每一杯茶饮。", ((TextView) about.findViewById(R.id.brand_about)).getText().toString());

        Thread.sleep(600);
        ((Fragment) ((FragmentStatePagerAdapter) jobs.getAdapter()).getItem(0)).getView().findViewById(R.id.job_apply_btn).performClick();
        confirm("确定");
        // Applying from the first-generation page records exactly one application on the server.
        assertEquals(1, new JSONObject(get("user/apply")).getJSONArray("results").length());
    }
}
