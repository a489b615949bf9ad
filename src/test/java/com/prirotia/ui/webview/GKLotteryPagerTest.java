/*
 * Starts GKLotteryPager with share extras, as GKIMChatPager.clickWebDetail does, then checks in
 * order that the title and the loaded URL come from those extras, that LotteryNativeJs is exposed
 * to the page, that the share button shares the page, and that the back button finishes the
 * activity.
 */
package com.prirotia.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.web.LotteryNativeJs;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GKLotteryPagerTest {

    @Test
    public void showsThePageWithItsNativeJsAndSharesIt() {
        // as GKIMChatPager.clickWebDetail starts it
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKLotteryPager.class)
                .putExtra("share_title", "开工红包").putExtra("share_content", "抽奖")
                .putExtra("share_url", "http://127.0.0.1/lottery").putExtra("share_icon", "http://127.0.0.1/icon.png");
        GKLotteryPager page = Robolectric.buildActivity(GKLotteryPager.class, it).setup().get();
        assertEquals("开工红包", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view));
        assertEquals("http://127.0.0.1/lottery", web.getLastLoadedUrl());
        // The page reaches native code through the JS interface registered under the name
        // "android".
        assertTrue(web.getJavascriptInterface("android") instanceof LotteryNativeJs);

        page.findViewById(R.id.share_btn).performClick();
        // The last entry of getShares() is the share the button just made; it starts with the
        // platform and then the page's URL, title and content, all taken from the intent's extras.
        String shared = UMShareAPI.getShares().get(UMShareAPI.getShares().size() - 1);
        assertTrue(shared, shared.startsWith("WEIXIN_CIRCLE web http://127.0.0.1/lottery \"开工红包\" \"抽奖\""));
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
