/*
 * Drives the route map activity under Robolectric. It seeds the cached current position, opens the
 * page with an interview address and checks the route URL its WebView loads. It then passes URLs
 * to the page's WebViewClient to check in-place loading, an app link with no app and the back
 * link. Through the WebChromeClient alert it walks the address-correction round trip, which
 * correctAddress also offers to other tests.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.hyphenate.easeui.cache.ACache;
import com.prirotia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class GKRouteMapPagerTest {

    @Test
    public void routesToTheAddressFollowsTheLinksAndTakesACorrectedAddress() throws Exception {
        // The cached longitude and latitude become spointx and spointy in the route URL, so they
        // must be stored before the activity is built.
        ACache.get(RuntimeEnvironment.getApplication()).put("current_longitude", "121.48");
        ACache.get(RuntimeEnvironment.getApplication()).put("current_latitude", "31.23");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKRouteMapPager.class);
        it.putExtra("interview_address", "南京东路300号");
        GKRouteMapPager pager = Robolectric.buildActivity(GKRouteMapPager.class, it).setup().get();
        // The WebView is taken as the first child of the content frame, so the page is expected to
        // use it as its whole content view.
        WebView web = (WebView) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        // Only the destination is URL-encoded. The start label and the coordinates appear as
        // given, and the part after the route path begins with a second question mark.
        assertEquals("http://apis.map.qq.com/tools/routeplan/eword=" + URLEncoder.encode("南京东路300号", "UTF-8")
                + "&sword=我的位置&spointx=121.48&spointy=31.23"
                + "?referer=com.prirotia&key=YOUR_TENCENT_MAP_KEY&backurl=http://app-back.example", shadow.getLastLoadedUrl());

        // a link of the page loads in place; a Tencent Map app link without the app opens nothing
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://apis.map.qq.com/tools/routeplan/walk"));
        // A true return alone does not prove the link was followed; the last loaded URL shows the
        // client loaded it into the same view.
        assertEquals("http://apis.map.qq.com/tools/routeplan/walk", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "qqmap://map/routeplan?type=bus");
        // No app for this scheme is installed under Robolectric, so the page must not start any
        // activity.
        assertNull(shadowOf(pager).getNextStartedActivity());

        // the page cannot find the address: the address editor opens, its answer re-routes
        correctAddress(pager, web, GKInterviewAddressInputPager.class, "南京东路300号", "南京东路299号");
        // Only the prefix is compared, because the rest of the URL is the same as on the first
        // load.
        assertTrue(shadow.getLastLoadedUrl().startsWith("http://apis.map.qq.com/tools/routeplan/eword="
                + URLEncoder.encode("南京东路299号", "UTF-8") + "&"));

        // the page's back link closes the route
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://app-back.example/?from=route");
        // The back URL's host matches the backurl parameter, and following it finishes the
        // activity instead of loading a page.
        assertTrue(pager.isFinishing());
    }

    /** The page cannot find the address: the editor opens with it and its corrected address goes back. */
    public static void correctAddress(Activity pager, WebView web, Class<? extends Activity> editor, String shown, String corrected) {
        // The alert text is the page's message for an address it cannot locate. The JsResult
        // listener does nothing, because only the page's reaction matters.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "找不到您输入的位置", new JsResult(result -> { }));
        // The editor must be started for a result; otherwise this returns null and the line fails.
        Intent edit = shadowOf(pager).getNextStartedActivityForResult().intent;
        Activity input = Robolectric.buildActivity(editor, edit).setup().get();
        EditText address = input.findViewById(R.id.edit_address);
        assertEquals(shown, address.getText().toString());
        address.setText(corrected);
        input.findViewById(R.id.btn_route).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // receiveResult delivers the editor's result intent to the route page's onActivityResult,
        // and that is what triggers the new route load checked by the caller.
        shadowOf(pager).receiveResult(edit, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }
}
