/*
 * Drives the poster, advert and lottery activities through Robolectric against the SearchServer
 * rule. The tests read advert data from the server and advance the paused main looper to trigger
 * timed code. They call the JavaScript bridge objects directly, as page script would. Shares are
 * read from the list UMShareAPI.getShares records, and jumps are counted through EventBus in
 * onEvent. Reports that reach the server are read from GKServer.reports.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.events.JumpSearchEvent;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.UserServer;
import com.prirotia.ui.webview.GKLotteryPager;
import com.prirotia.web.AdNativeJs;
import com.prirotia.web.LotteryNativeJs;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

/** The timed ad poster, the advert page and the calls its page and the lottery page make on their bridge. */
@RunWith(RobolectricTestRunner.class)
public class GKAdPosterPagersTest {

    @Rule
    public SearchServer server = new SearchServer();

    /**
     * Number of JumpSearchEvent posts received through onEvent while this test is registered on
     * the EventBus.
     */
    private int mJumps;

    @Test
    public void posterClosesAfterFiveSecondsAndATapOpensTheAdvert() throws Exception {
        // Takes the first advert listed for city 310000. Its id, poster image and jump URL become
        // the poster's intent extras.
        JSONObject ad = SearchServer.call("GET", "advertisement/list?city=310000", null).getJSONArray("results").getJSONObject(0);
        Intent intent = new Intent().putExtra(GKAdPosterPager.PARAM_AD_ID, ad.getString("id"))
                .putExtra(GKAdPosterPager.PARAM_POSTER_URL, ad.getString("ad_image_poster"))
                .putExtra(GKAdPosterPager.PARAM_TARGET_URL, ad.getString("ad_jump_url"));
        GKAdPosterPager poster = Robolectric.buildActivity(GKAdPosterPager.class, intent).setup().get();
        // idleFor advances the main looper's clock. At 4 s the poster is still open and at 5 s it
        // has finished, so its timer lies between 4 and 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(poster.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(poster.isFinishing());
        // The exit transition set when the timer closes the poster is its scale-out animation.
        assertEquals(R.anim.poster_scale_out, shadowOf(poster).getPendingTransitionExitAnimationResourceId());

        // A fresh poster is needed, because the first one has already finished.
        poster = Robolectric.buildActivity(GKAdPosterPager.class, intent).setup().get();
        // A tap before the timer ends finishes the poster at once and starts the detail page with
        // the target URL.
        poster.findViewById(R.id.poster_img).performClick();
        assertTrue(poster.isFinishing());
        Intent detail = shadowOf(poster).getNextStartedActivity();
        assertEquals(ad.getString("ad_jump_url"), detail.getStringExtra(GKAdPosterDetailPager.PARAM_POSTER_URL));
        // The tap also reports the advert id to the server asynchronously, so await polls until
        // GKServer.reports contains it.
        UserServer.await(() -> GKServer.reports().toString().contains("\"ad_id\":\"" + ad.getString("id") + "\""));

        GKAdPosterDetailPager page = Robolectric.buildActivity(GKAdPosterDetailPager.class, detail).setup().get();
        // The detail page loads the URL it received as PARAM_POSTER_URL into its web view.
        assertEquals(ad.getString("ad_jump_url"), shadowOf(webView(page)).getLastLoadedUrl());
        // Without a poster URL extra, the page shows an error toast and finishes instead of
        // loading.
        GKAdPosterDetailPager empty = Robolectric.buildActivity(GKAdPosterDetailPager.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("海报地址有误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advertPageSharesJumpsToTheJobListLogsInAndCloses() throws Exception {
        // The URL lies on GKApi.HOST, so the page receives the bridge; the next test shows that
        // foreign URLs do not.
        Intent intent = new Intent().putExtra(GKAdPosterDetailPager.PARAM_POSTER_URL, GKApi.HOST + "share/job?company=xcf&job=1&domain=xcf");
        GKAdPosterDetailPager page = Robolectric.buildActivity(GKAdPosterDetailPager.class, intent).setup().get();
        AdNativeJs js = (AdNativeJs) shadowOf(webView(page)).getJavascriptInterface(GKAdPosterDetailPager.NATIVE_JS);

        // The share payload is a JSON array holding one object with sharetile, sharecontent,
        // imgurl and shareurl keys.
        js.onNativePosterShare("[{\"sharetile\":\"鲜茶坊春季招聘\",\"sharecontent\":\"招茶饮师\",\"imgurl\":\"" + GKApi.HOST
                + "files/brand_1.png\",\"shareurl\":\"" + GKApi.HOST + "share/job?job=1\"}]");
        // The share opens a picker for a result with request code 255. The test runs ShareActivity
        // itself and feeds its result back to the page.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(255, picker.requestCode);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, picker.intent).setup().get();
        share.findViewById(R.id.share_wx_circle_btn).performClick();
        // Tapping the moments button sets ShareActivity's result. receiveResult hands that result
        // to the page, which then performs the share.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        // The last recorded share is this one, described as platform, type, URL and quoted title.
        String shared = UMShareAPI.getShares().get(UMShareAPI.getShares().size() - 1);
        assertTrue(shared, shared.startsWith("WEIXIN_CIRCLE web " + GKApi.HOST + "share/job?job=1 \"鲜茶坊春季招聘\""));

        // appLogin starts the login screen.
        js.appLogin();
        assertEquals(GKLoginPager2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The test is registered only around the jump, so mJumps counts just the event posted by
        // this call.
        EventBus.getDefault().register(this);
        // A "joblist" jump posts one JumpSearchEvent, stores the search flag, position id "2" and
        // launch mode 2 in preferences, then closes the page.
        js.onInappPosterJump("[{\"transfertype\":\"joblist\",\"brandid\":\"1\",\"positionid\":\"2\",\"adid\":\"1\"}]");
        EventBus.getDefault().unregister(this);
        assertEquals(1, mJumps);
        assertTrue(GKPreferences.getBoolean("is_jump_search", false));
        assertEquals("2", GKPreferences.getString("ad_show_position_id", ""));
        assertEquals(2, GKPreferences.getInt("app_launch_mode", 0));
        assertTrue(page.isFinishing());

        // The bridge is also registered under the name "android". Its gkClose finishes the page.
        page = Robolectric.buildActivity(GKAdPosterDetailPager.class, intent).setup().get();
        ((AdNativeJs) shadowOf(webView(page)).getJavascriptInterface("android")).gkClose();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyTheAppsOwnAdvertPagesGetTheBridge() throws Exception {
        Intent partner = new Intent().putExtra(GKAdPosterDetailPager.PARAM_POSTER_URL, "http://partner.example/jobs");
        WebView web = webView(Robolectric.buildActivity(GKAdPosterDetailPager.class, partner).setup().get());
        // For a URL off GKApi.HOST, the bridge is never registered.
        assertNull(shadowOf(web).getJavascriptInterface(GKAdPosterDetailPager.NATIVE_JS));

        // the app's own advert links to another site, and the user comes back
        Intent own = new Intent().putExtra(GKAdPosterDetailPager.PARAM_POSTER_URL, GKApi.HOST + "advert/1");
        web = webView(Robolectric.buildActivity(GKAdPosterDetailPager.class, own).setup().get());
        assertNotNull(shadowOf(web).getJavascriptInterface(GKAdPosterDetailPager.NATIVE_JS));
        // The WebViewClient adds and removes the bridge in onPageStarted. A foreign URL drops it
        // and a host URL restores it, so the bridge follows the page being loaded rather than the
        // page first opened.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://partner.example/jobs", null);
        assertNull(shadowOf(web).getJavascriptInterface(GKAdPosterDetailPager.NATIVE_JS));
        shadowOf(web).getWebViewClient().onPageStarted(web, GKApi.HOST + "advert/1", null);
        assertNotNull(shadowOf(web).getJavascriptInterface(GKAdPosterDetailPager.NATIVE_JS));
    }

    @Test
    public void lotteryPageSharesToMomentsAndAsksWeChatToBind() throws Exception {
        Intent intent = new Intent().putExtra("share_title", "抽奖").putExtra("share_url", GKApi.HOST);
        GKLotteryPager page = Robolectric.buildActivity(GKLotteryPager.class, intent).setup().get();
        // The lottery page's web view has the id web_view and its bridge is registered under
        // "android".
        LotteryNativeJs js = (LotteryNativeJs) shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("android");

        // The arguments are title, image, text and link. The recorded share shows the link as its
        // URL and the first argument as its title.
        js.shareLottery("来抽奖", GKApi.HOST + "files/brand_1.png", "分享就能抽奖", GKApi.HOST + "share/job?job=1");
        String shared = UMShareAPI.getShares().get(UMShareAPI.getShares().size() - 1);
        assertTrue(shared, shared.startsWith("WEIXIN_CIRCLE web " + GKApi.HOST + "share/job?job=1 \"来抽奖\""));

        // WeChat isn't on this device: the sign-in that binds it can't be asked for
        js.appBindWechat();
        // A toast is the only visible result when WeChat is absent.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * EventBus 2 finds this handler by its onEvent name and parameter type, so it must stay
     * public.
     */
    public void onEvent(JumpSearchEvent event) {
        mJumps++;
    }

    /**
     * The page's first content child is its web view; the cast fails if the page puts a different
     * view there.
     */
    private static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }
}
