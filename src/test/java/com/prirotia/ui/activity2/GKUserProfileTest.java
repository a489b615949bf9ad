/*
 * Drives the profile screens through Robolectric against a local GKServer, with one user logged in
 * before each test and the server stopped after it. The editor test walks the avatar path, from
 * gallery pick to crop to upload, then checks that going back saves the name and icon both on the
 * server and in GKPreferences. A second test points the upload-token and save URLs at a server
 * that answers with an empty body and expects both error dialogs. The remaining tests cover the
 * completion page, the five-tag limit of the self description, and a work experience entry that is
 * only returned once it is complete.
 */
package com.prirotia.ui.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gikoo5lib.widget.wheelview.WheelView;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.server.GKServer;

import org.json.JSONArray;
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

import java.io.File;
import java.io.FileOutputStream;

/** The profile editor and its two sub-pages, and the page that completes the profile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GKUserProfileTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server on a free port and a stored login, so the token read from
        // GKPreferences below belongs to this phone's user.
        UserServer.startAndLogin("13900000015");
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's setUp start its own server on a new port.
        GKServer.stop();
    }

    @Test
    public void editorUploadsTheCroppedAvatarAndSavesTheProfile() throws Exception {
        final GKUserInfoEditPager a = Robolectric.buildActivity(GKUserInfoEditPager.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name_edt)).setText("李四");

        // 头像：相册选图 → 裁剪 → 七牛上传
        a.findViewById(R.id.rl_user_head).performClick();
        // The avatar click opens a chooser dialog, and its gallery button must start an
        // ACTION_PICK intent, which Robolectric records instead of launching.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a content URI as the pick result makes the editor start the system crop intent
        // for that image.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names the file it expects the cropper to write; writing a real 8x8 JPEG
        // there does the cropper's part, so the upload has bytes to send.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // The latest dialog after the crop result is the upload progress, and waiting until it is
        // hidden means the upload answer has been handled.
        final Dialog uploading = ShadowDialog.getLatestDialog();
        UserServer.await(() -> !uploading.isShowing());

        // 返回即保存：PUT_USER_INFO，回答存进 GKPreferences
        a.onBackPressed();
        // Going back saves asynchronously, and the activity finishes with RESULT_OK only after the
        // save has been answered.
        UserServer.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String icon = GKPreferences.getString("icon", "");
        // Only the host prefix and the .jpg suffix are asserted, and the key between them is left
        // unchecked.
        assertTrue(icon, icon.startsWith("http://iap-bucket.qiniudn.com/") && icon.endsWith(".jpg"));
        // A separate request reads the user back, which confirms that the save reached the server
        // and not only the local preferences.
        JSONObject user = UserServer.call("GET", GKApi.PUT_USER_INFO, null, GKPreferences.getString("token", ""));
        assertEquals("李四", user.getString("real_name"));
        assertEquals(icon, user.getString("icon"));
        assertEquals("李四", GKPreferences.getString("real_name", ""));
    }

    @Test
    public void emptyAnswersTurnTheUploadAndTheSaveProgressIntoTheirErrors() throws Exception {
        // Both URLs are static fields, so one chained assignment sends the upload-token request
        // and the save to a server that answers 200 with an empty body.
        GKApi.GET_UPLAOD_TOKEN = GKApi.PUT_USER_INFO = UserServer.answering("");
        final GKUserInfoEditPager a = Robolectric.buildActivity(GKUserInfoEditPager.class).setup().get();
        ((EditText) a.findViewById(R.id.user_name_edt)).setText("李四");
        // Calling cropSystem directly skips the chooser and the gallery, and answering OK to the
        // crop intent it starts triggers the upload.
        a.cropSystem(Uri.parse("content://media/external/images/1"), GKUserInfoEditPager.PHOTORESULT);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        // An empty token answer must end in the upload error dialog, which is found by its visible
        // text.
        UserServer.await(() -> UserServer.inDialog(a.getString(R.string.dialog_user_photo_upload_error)) != null);
        // inDialog searches only the latest dialog, so this one is dismissed before the save error
        // is looked for.
        ShadowDialog.getLatestDialog().dismiss();

        a.onBackPressed();
        UserServer.await(() -> UserServer.inDialog(a.getString(R.string.dialog_user_save_error)) != null);
        // After a failed save the editor stays open instead of finishing.
        assertFalse(a.isFinishing());
    }

    @Test
    public void completingWithoutRequirementsSavesAndCloses() throws Exception {
        GKUserInfoCompletePager a = Robolectric.buildActivity(GKUserInfoCompletePager.class).setup().get();
        // With nothing required, the OK button alone saves and closes the page; tap waits out the
        // double-click interval so this first click is not dropped.
        UserServer.tap(a.findViewById(R.id.btn_ok));
        UserServer.await(a::isFinishing);
    }

    @Test
    public void selfDescriptionKeepsAtMostFiveTags() throws Exception {
        // The page starts with one tag already chosen, passed as a JSON array string in self_data.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GKUserSelfDescriptionPager.class)
                .putExtra("self_data", "[\"踏实\"]");
        GKUserSelfDescriptionPager a = Robolectric.buildActivity(GKUserSelfDescriptionPager.class, start).setup().get();
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.view_text_wrap);
        assertEquals(8, tags.getChildCount());   // 选项来自登录时存下的 self_assessment_options
        // Options 1 to 4 bring the selection to five, options 5 and 6 are refused, and the
        // assertions below expect the limit message to have been shown exactly once.
        for (int i = 1; i < 7; i++) {
            tags.getChildAt(i).findViewById(R.id.tv_item).performClick();
        }
        assertEquals("最多能选择5个!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        tags.getChildAt(0).findViewById(R.id.tv_item).performClick();   // 取消“踏实”

        // Deselecting the first tag leaves four chosen, and going back returns them.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result holds exactly the accepted options, compared as serialized JSON, so their
        // order matters.
        assertEquals(new JSONArray("[\"勤快\",\"有耐心\",\"爱笑\",\"守时\"]").toString(),
                shadowOf(a).getResultIntent().getStringExtra("self_data"));
    }

    @Test
    public void workExperienceReturnsOnlyACompleteEntry() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GKUserWorkExperiencePager.class)
                .putExtra("work_type", GKUserInfoEditPager.WORK_EXPRE_DATA_ADD);
        // WORK_EXPRE_DATA_ADD starts the page empty, for a new entry.
        GKUserWorkExperiencePager a = Robolectric.buildActivity(GKUserWorkExperiencePager.class, start).setup().get();
        ((EditText) a.findViewById(R.id.company_name)).setText("鲜茶坊");
        // With only the company filled in, going back is refused with a toast and the page stays
        // open.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("请将工作经验填写完整！", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.job_position)).setText("店员");
        a.findViewById(R.id.rl_user_workyear).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_view)).setCurrentItem(2);
        UserServer.inDialog(a.getString(R.string.dialog_ok)).performClick();
        assertEquals("6-12个月", ((TextView) a.findViewById(R.id.job_time)).getText().toString());

        a.onBackPressed();
        assertTrue(a.isFinishing());
        JSONObject entry = new JSONObject(shadowOf(a).getResultIntent().getStringExtra("work_data"));
        assertEquals("鲜茶坊", entry.getString("company_name"));
        assertEquals("店员", entry.getString("position_name"));
        // duration comes back as the wheel index, 2, and not as the label shown.
        assertEquals(2, entry.getInt("duration"));
    }
}
