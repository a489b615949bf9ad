/*
 * Opens GKRouteMapPager with an interview address, as RNCorrespond.openRoutePager does, and checks
 * three steps in order: the route-plan URL loaded into the WebView, the URL reloaded after a
 * corrected address containing a space, '#' and '&', and the pager finishing when the page follows
 * its back link.
 */
package com.prirotia.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.prirotia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GKRouteMapPagerTest {

    @Test
    public void plansTheRouteTakesACorrectedAddressAndClosesOnThePagesBackLink() {
        // as RNCorrespond.openRoutePager starts it
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKRouteMapPager.class)
                .putExtra("interview_address", "南京东路100号");
        // setup() runs the activity through create and resume, so the first URL is already loaded
        // when the shadow is read.
        GKRouteMapPager pager = Robolectric.buildActivity(GKRouteMapPager.class, it).setup().get();
        WebView web = pager.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        // the address goes into the URL encoded (UTF-8)
        assertEquals("http://apis.map.qq.com/tools/routeplan/eword=%E5%8D%97%E4%BA%AC%E4%B8%9C%E8%B7%AF100%E5%8F%B7"
                + "?referer=com.prirotia&key=YOUR_TENCENT_MAP_KEY&backurl=http://prirotia.back", shadow.getLastLoadedUrl());

        // a typed address with a space, '#' and '&' stays one value
        com.prirotia.ui.activity.GKRouteMapPagerTest.correctAddress(pager, web, GKRouteAddressInputPager.class, "南京东路100号", "南京东路99号 2楼#A&B");
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("http://apis.map.qq.com/tools/routeplan/eword="
                + "%E5%8D%97%E4%BA%AC%E4%B8%9C%E8%B7%AF99%E5%8F%B7+2%E6%A5%BC%23A%26B?"));

        // This URL matches the backurl value in the loaded URL; handing it to the WebViewClient is
        // what makes the pager finish.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://prirotia.back/");
        assertTrue(pager.isFinishing());
    }
}
