/*
 * Exercises the splash, the guide, both login screens and the profile form under Robolectric,
 * against the local server that Start launches before each test and GKServer.stop ends after it.
 * Each test builds one screen, drives its views, lets async work finish with Start.settle, then
 * checks what was saved to GKPreferences or ACache and which screen was started next. next reads
 * the class name of the next started intent, and dialogText flattens the latest dialog's visible
 * texts so a message can be matched without knowing the dialog's layout. login serves both login
 * generations, which differ only in their view ids.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.R;
import com.prirotia.Start;
import com.prirotia.server.GKServer;
import com.prirotia.ui.main.GKMainActivity;
import com.singulariti.deepshare.DeepShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GKLoginScreensTest {

    /**
     * The number used for every login; the SMS code is looked up on the server for this same
     * number.
     */
    private static final String PHONE = "13800001111";

    @Before
    public void startServer() throws Exception {
        Start.startServer();
    }

    @After
    public void stopServer() {
        GKServer.stop();
    }

    /**
     * Returns null when no activity was started, which the negative tests assert.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Each text is followed by a bar, so views holding A and B give A|B|.
     */
    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Walks the tree depth first, taking a visible TextView (buttons included) before its
     * children; visibility is checked per view, so children of a hidden group are still visited.
     */
    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Asks for the SMS code on the screen, then logs in with the code the server sent. */
    private static void login(Activity a, int phone, int code, int codeBtn, int loginBtn) throws Exception {
        ((EditText) a.findViewById(phone)).setText(PHONE);
        // The code must have been sent before it is read from the server, hence the settle.
        a.findViewById(codeBtn).performClick();
        Start.settle(1000);
        ((EditText) a.findViewById(code)).setText(GKServer.smsCode(PHONE));
        a.findViewById(loginBtn).performClick();
        Start.settle(1000);
    }

    @Test
    public void splashStoresTheAppConfigAndDeepShareJumpThenOpensTheLogin() throws Exception {
        // The deep-link data carries positionid 5, which the splash must store as
        // ad_show_position_id.
        DeepShare.setInappData(new JSONObject("{transfertype:'JobList',adid:'7',brandid:'3',positionid:'5'}"));
        Activity splash = Robolectric.buildActivity(GKFlowPager.class).setup().get();
        Start.settle(1000);
        // The cached city list and these preference values come from the app configuration fetched
        // while settling.
        assertTrue(ACache.get(splash).getAsJSONArray("active_city").length() > 0);
        assertTrue(GKPreferences.getBoolean("lottery_enable", false));
        assertEquals(3, GKPreferences.getInt("share_count_limit", 0));
        assertEquals(1, GKPreferences.getInt("app_launch_mode", 0));
        assertEquals("5", GKPreferences.getString("ad_show_position_id", null));
        // The jump to login comes only after a delay; advancing the main looper three seconds
        // fires it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GKLoginPager2.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeTheDelayOpensNoScreen() throws Exception {
        ActivityController<GKFlowPager> splash = Robolectric.buildActivity(GKFlowPager.class).setup();
        // Leaving and destroying the splash before the delay must cancel the pending jump, so no
        // activity is started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(next(splash.get()));
    }

    @Test
    public void guideLastPageButtonOpensTheLogin() throws Exception {
        Activity guide = Robolectric.buildActivity(GKGuidePager.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Jumps to the third and last page and settles so it is laid out before its enter button
        // is looked up in child 2.
        pager.setCurrentItem(2);
        Start.settle(500);
        View enter = ((ViewGroup) pager.getChildAt(2)).findViewById(R.id.enter_btn);
        enter.performClick();
        Start.settle(1000);
        assertEquals(GKLoginPager2.class.getName(), next(guide));
        // The guide must also store show_guide as false.
        assertFalse(GKPreferences.getBoolean("show_guide", true));
    }

    @Test
    public void loginRequestsTheCodeCountsDownSavesTheUserAndOpensTheProfileSync() throws Exception {
        Activity a = Robolectric.buildActivity(GKLoginPager2.class).setup().get();
        login(a, R.id.phone_edit, R.id.code_edit, R.id.code_btn, R.id.login_btn);
        TextView codeBtn = (TextView) a.findViewById(R.id.code_btn);
        // After the code request the button stays disabled and shows the countdown suffix.
        assertFalse(codeBtn.isEnabled());
        assertTrue(codeBtn.getText().toString().endsWith("秒后重发"));
        // Only that a token was stored is checked, not its value.
        assertNotNull(GKPreferences.getString("token", null));
        assertEquals(PHONE, GKPreferences.getString("phone", null));
        assertEquals(GKUserInfoSyncPager.class.getName(), next(a));
    }

    @Test
    public void wrongPhoneOrCodeShowsItsMessage() throws Exception {
        Activity a = Robolectric.buildActivity(GKLoginPager2.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_edit)).setText("12345");
        // The invalid number's error dialog is checked at once, without settling.
        a.findViewById(R.id.code_btn).performClick();
        assertTrue(dialogText().contains(a.getString(R.string.login_phone_invalid)));
        ((EditText) a.findViewById(R.id.phone_edit)).setText(PHONE);
        ((EditText) a.findViewById(R.id.code_edit)).setText("000000");
        Start.settle(600);
        a.findViewById(R.id.login_btn).performClick();
        Start.settle(1000);
        // The server rejects the made-up code with its message, and no screen opens.
        assertTrue(dialogText().contains("验证码错误，请重新输入"));
        assertNull(next(a));
    }

    @Test
    public void firstGenerationLoginOpensTheMainScreen() throws Exception {
        // The older login screen uses other view ids and goes straight to the main screen, not the
        // profile form.
        Activity a = Robolectric.buildActivity(GKLoginPager.class).setup().get();
        login(a, R.id.login_phone_edt, R.id.login_psw_edt, R.id.get_code_tv, R.id.login_click_layout);
        assertNotNull(GKPreferences.getString("token", null));
        assertEquals(GKMainActivity.class.getName(), next(a));
    }

    @Test
    public void profileSyncSavesTheFormAndOpensTheMainScreen() throws Exception {
        // Logs in through the newer screen first, so the form runs as a logged-in user.
        login(Robolectric.buildActivity(GKLoginPager2.class).setup().get(),
                R.id.phone_edit, R.id.code_edit, R.id.code_btn, R.id.login_btn);
        Activity a = Robolectric.buildActivity(GKUserInfoSyncPager.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name)).setText("张三");
        // Grid item 3 is expected to be stored as education 3, so the item position and the saved
        // value line up.
        shadowOf((GridView) a.findViewById(R.id.education_grid)).performItemClick(3);
        // Choosing part-time and then student is expected to store expected_job_type 1.
        a.findViewById(R.id.work_type_part).performClick();
        a.findViewById(R.id.type_student).performClick();
        Start.settle(600);
        a.findViewById(R.id.btn_complete).performClick();
        Start.settle(1000);
        assertEquals("张三", GKPreferences.getString("real_name", null));
        assertEquals("3", GKPreferences.getString("education", null));
        assertEquals(1, GKPreferences.getInt("expected_job_type", -1));
        // The chat helper's private mNickname is read by reflection to check that the name reached
        // it.
        assertEquals("张三", ReflectionHelpers.getField(IMHelper.getInstance(), "mNickname"));   // the chat nickname
        assertEquals(GKMainActivity.class.getName(), next(a));
    }
}
