/*
 * Drives the profile settings activity against a local server that is logged in before each test.
 * The first test cancels a camera photo and fills in name, birthday, education, gender and one
 * work experience, picking from popup lists. It then saves and reads the profile back from the
 * server. The second test points the upload token URL at a server that answers with an empty body
 * and checks that a gallery photo ends in the upload error dialog.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity2.UserServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The earlier profile settings page: a first visit filled in and saved to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GKUserSettingPagerTest {

    @Before
    public void setUp() throws Exception {
        UserServer.startAndLogin("13900000018");
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    /**
     * Picks a row from the list in the newest popup window recorded by the application shadow,
     * passing the row view, position and id.
     */
    private static void pick(int position) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void firstVisitIsFilledInAndSaved() throws Exception {
        final GKUserSettingPager a = Robolectric.buildActivity(GKUserSettingPager.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.setting_cancel_tv).getVisibility());   // 第一次进入不能取消

        // 拍照取消：不再裁剪，也不上传
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserServer.tap(a.findViewById(R.id.user_head_img));
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camare_btn).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts nothing further, so no crop or upload activity is queued.
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.user_name_edt)).setText("周七");
        ((TextView) a.findViewById(R.id.user_birth_tv)).setText("1995-06-01");
        UserServer.tap(a.findViewById(R.id.user_coll_layout));
        pick(3);
        // Row 3 of the education popup shows this label, and the server later stores education as
        // 3, so the row position is the saved value.
        assertEquals("大专", ((TextView) a.findViewById(R.id.collec_tv)).getText().toString());
        ((CompoundButton) a.findViewById(R.id.radion_man)).setChecked(true);
        ((CompoundButton) a.findViewById(R.id.job_expre_switch)).setChecked(true);
        UserServer.tap(a.findViewById(R.id.add_job_layout));
        // The first added experience row is the first child of the job container.
        View row = ((LinearLayout) a.findViewById(R.id.job_contain_layout)).getChildAt(0);
        ((EditText) row.findViewById(R.id.company_edt)).setText("鲜茶坊");
        ((EditText) row.findViewById(R.id.position_edt)).setText("店员");
        row.findViewById(R.id.time_layout).performClick();
        // Row 1 of the time popup is saved as duration 1.
        pick(1);

        UserServer.tap(a.findViewById(R.id.setting_save_tv));
        UserServer.await(() -> UserServer.inDialog(a.getString(R.string.dialog_user_save_success)) != null);
        UserServer.inDialog(a.getString(R.string.dialog_ok)).performClick();
        // The page finishes once the success dialog is dismissed, and the save clears the
        // first-visit flag.
        assertTrue(a.isFinishing());
        assertFalse(GKPreferences.getBoolean("is_first_in_user_setting", true));
        JSONObject user = UserServer.call("GET", GKApi.PUT_USER_INFO, null, GKPreferences.getString("token", ""));
        assertEquals("周七", user.getString("real_name"));
        assertEquals("1995-06-01", user.getString("birthday"));
        assertEquals(3, user.getJSONObject("profile").getInt("education"));
        JSONObject job = user.getJSONObject("profile").getJSONArray("work_experiences").getJSONObject(0);
        assertEquals("鲜茶坊", job.getString("company_name"));
        assertEquals(1, job.getInt("duration"));
    }

    @Test
    public void anEmptyUploadTokenReplyShowsTheUploadError() throws Exception {
        // Only the upload token URL points at the answering server; every other call still goes to
        // the logged-in server.
        GKApi.GET_UPLAOD_TOKEN = UserServer.answering("") + "upload/token";
        try {
            final GKUserSettingPager a = Robolectric.buildActivity(GKUserSettingPager.class).setup().get();
            UserServer.tap(a.findViewById(R.id.user_head_img));
            ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_btn).performClick();
            // The first result answers the gallery pick with an image URI. The second answers the
            // next activity the page started with OK and no data, after which the upload meets the
            // empty token reply.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")));
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
            UserServer.await(() -> UserServer.inDialog(a.getString(R.string.dialog_user_photo_upload_error)) != null);
        } finally {
            // Runs in finally, so setHost is called again even when the wait above fails.
            GKApi.setHost(GKApi.HOST);
        }
    }
}
