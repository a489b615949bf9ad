/*
 * An Android screen where the user edits their profile. It fills its fields from values stored in
 * GKPreferences and lets the user change them through wheel, choice and date dialogs or child
 * activities. Everything is sent to the server in one PUT when the back arrow or Back is pressed.
 * Picked values live in position fields and in two JSON arrays, which saveUserInfo reads when it
 * builds the request. A new head photo goes from camera or gallery through the system crop
 * activity into a temp file, is uploaded with a token fetched from the server, and the returned
 * URL replaces the stored icon URL. onActivityResult routes each child result by request code, so
 * the request-code constants must stay distinct.
 */
package com.prirotia.ui.activity2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserInfoEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.prirotia.utils.LoginTools;
import com.prirotia.utils.GKQiNiuUploader;
import com.prirotia.utils.StringUtils;
import com.gikoo5lib.datetimepicker.SlideDateTimeListener;
import com.gikoo5lib.datetimepicker.SlideDateTimePicker;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.material.dialog.SweetCustomDialog;
import com.gikoo5lib.widget.UISwitchButton;
import com.gikoo5lib.widget.image.RoundedImageView;
import com.gikoo5lib.widget.wheelview.WheelAdapter;
import com.gikoo5lib.widget.wheelview.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. Its onClick is the single handler for the back arrow,
 * every editable row and each inflated work-experience row.
 */
public class GKUserInfoEditPager extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private EditText mNameEdit;
    private EditText mAdressEdit;

    private TextView mBirthyTv;
    private TextView mJobTv;
    private TextView mSexTv;
    private TextView mEduTv;
    private TextView mJobYearTv;
    private TextView mMyselfTv;

    private RelativeLayout mIconRl;
    private RelativeLayout mSexRl;
    private RelativeLayout mBirthyRl;
    private RelativeLayout mJobRl;
    private RelativeLayout mEduRl;
    private RelativeLayout mJobYearRl;
    private RelativeLayout mMyselfRl;
    private RelativeLayout mAddWorkExpreRl;

    private UISwitchButton mLocalSwitchBtn;
    private UISwitchButton mHealthySwich;
    private UISwitchButton mDriverSwich;

    private LinearLayout mWorkExpreContain;

    private RoundedImageView mIcon;

    /**
     * String resource ids for the three job types. The index into this array is what mJobTypePos
     * holds and what is sent as user_type, so reordering it changes the values sent.
     */
    private int[] mTypes = {R.string.userinfo_job_student, R.string.userinfo_job_worker, R.string.userinfo_job_retiree};
    private GKHttpApi mGKHttpApi;
    /**
     * Remote URL of the head image. It starts as the stored "icon" value, changes only when an
     * upload completes, and is sent as "icon" on save.
     */
    private String mIconUrl;
    /**
     * Index into mWorkYear, sent as working_year.
     */
    private int mJobYearPos;
    /**
     * Index into mEdus, sent as education. It stays 0 when no education value is stored.
     */
    private int mEduPos;
    /**
     * Education labels, indexed by mEduPos.
     */
    private String[] mEdus;
    /**
     * Labels for total working years, indexed by mJobYearPos.
     */
    private String[] mWorkYear;
    /**
     * Labels for the length of a single work-experience entry, indexed by that entry's numeric
     * "duration" code.
     */
    private String[] mJobYears;
    /**
     * Work experiences as JSON objects. Child results append to it, replace an entry or remove
     * one, and the whole array is sent on save.
     */
    private JSONArray mWorksArray;
    /**
     * Self-description strings. This stays null until a stored value is parsed or the child screen
     * returns one.
     */
    private JSONArray mSelfArray;
    private LayoutInflater mInflater;
    /**
     * Row views built by setWorkExpreData, in the order of mWorksArray. onClick finds a tapped
     * row's index here and uses it as the array index.
     */
    private ArrayList<View> mWorksView;

    /**
     * File Uri handed to the camera as its output. The PHOTOHRAPH result reads this field rather
     * than the returned Intent.
     */
    private Uri mPhotoUri;
    /**
     * Path the crop activity writes to. cropSystem sets it, the PHOTORESULT branch reads it, and
     * each upload outcome clears it.
     */
    private String mTempCropFile = null;
    private int mJobTypePos;
    /**
     * Index of the experience row opened for editing. The edit result replaces or removes the
     * entry at this index.
     */
    private int mWorkEditPos;
    /**
     * Holds the error dialog shown after the latest failed save attempt.
     */
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Stored flags where only 1 counts as checked; the default of 2 shows the switch off.
     */
    private int local_residence;
    private int healthy;
    private int driver_cert;
    private int mSexPos;
    /**
     * Request codes for the photo chain: capture, then pick from the gallery, then the crop
     * result. Both capture and pick lead into a crop that reports under PHOTORESULT.
     */
    public static final int PHOTOHRAPH = 0;// 拍照
    public static final int PHOTOCROP = 1;// 裁切
    public static final int PHOTORESULT = 2;
    /**
     * Intent extra key carrying the mode (add or edit) to the work-experience child.
     */
    public static final String WORK_EXPRE_TYTP = "work_type";
    /**
     * Intent extra key carrying one experience entry as a JSON string, in both directions.
     */
    public static final String WORK_EXPRE_DATA = "work_data";
    /**
     * Used both as the add-mode value in the extra and as the request code for adding an entry.
     */
    public static final int WORK_EXPRE_DATA_ADD = 6;
    public static final int MY_SELF_DATA_ADD = 7;
    public static final int WORK_EXPRE_TYTP_EDIT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit);
        // The list must exist before initDatas, because setWorkExpreData clears and fills it.
        mWorksView = new ArrayList<>();
        // initViews must run first: initDatas writes into the views and indexes the string arrays
        // that initViews looks up.
        initViews();
        initDatas();
    }

    private void initViews() {
        mGKHttpApi = GKHttpApi.getInstance();
        mInflater = LayoutInflater.from(this);
        // The label arrays are loaded once here so that initDatas, the row builder and the pickers
        // can index them by stored positions.
        mEdus = getResources().getStringArray(R.array.user_college);
        mWorkYear = getResources().getStringArray(R.array.work_year);
        mJobYears = getResources().getStringArray(R.array.job_year);
        mIcon = (RoundedImageView) findViewById(R.id.user_head_img);
        mBackImg = (ImageView) findViewById(R.id.setting_cancel_img);
        mBackImg.setOnClickListener(this);
        mNameEdit = (EditText) findViewById(R.id.user_name_edt);
        mAdressEdit = (EditText) findViewById(R.id.user_adress_edt);
        mBirthyTv = (TextView) findViewById(R.id.user_birth_tv);
        mJobTv = (TextView) findViewById(R.id.user_job_tv);
        mSexTv = (TextView) findViewById(R.id.user_sex_tv);
        mEduTv = (TextView) findViewById(R.id.user_edu_tv);
        mJobYearTv = (TextView) findViewById(R.id.user_job_year_tv);
        mMyselfTv = (TextView) findViewById(R.id.user_myself_tv);

        mIconRl = (RelativeLayout) findViewById(R.id.rl_user_head);
        mSexRl = (RelativeLayout) findViewById(R.id.rl_user_sex);
        mBirthyRl = (RelativeLayout) findViewById(R.id.rl_user_birth);
        mJobRl = (RelativeLayout) findViewById(R.id.rl_user_job);
        mEduRl = (RelativeLayout) findViewById(R.id.rl_user_edu);
        mJobYearRl = (RelativeLayout) findViewById(R.id.rl_user_workyear);
        mMyselfRl = (RelativeLayout) findViewById(R.id.rl_user_myself);
        mAddWorkExpreRl = (RelativeLayout) findViewById(R.id.rl_workexpre_add);

        mWorkExpreContain = (LinearLayout) findViewById(R.id.ll_workexpre_contain);


        mLocalSwitchBtn = (UISwitchButton) findViewById(R.id.local_residence_switch);
        mHealthySwich = (UISwitchButton) findViewById(R.id.healthy_switch);
        mDriverSwich = (UISwitchButton) findViewById(R.id.driver_switch);

        mIconRl.setOnClickListener(this);
        mSexRl.setOnClickListener(this);
        mBirthyRl.setOnClickListener(this);
        mJobRl.setOnClickListener(this);
        mEduRl.setOnClickListener(this);
        mJobYearRl.setOnClickListener(this);
        mMyselfRl.setOnClickListener(this);
        mAddWorkExpreRl.setOnClickListener(this);
    }

    private void initDatas() {

        // With an empty stored name the cursor goes to position 0; otherwise it is placed after
        // the last character.
        String name = GKPreferences.getString("real_name", "");
        mNameEdit.setText(name);
        mNameEdit.setSelection(name.length());

        StringUtils.lengthFilter(THIS, mNameEdit, 5, 20, getString(R.string.user_name_over_length));
        mNameEdit.addTextChangedListener(new TextWatcher() {

            // Last accepted name text; rejected input is replaced by it. It starts empty, so a
            // first rejected entry clears the field.
            private CharSequence mTempText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // Empty text is neither checked nor recorded. After the field is cleared, a
                // rejected entry restores the last non-empty accepted name.
                if (!TextUtils.isEmpty(newText)) {
                    if (!StringUtils.isNameString(newText)) {
                        // Picks the error message: user_name_mixed when the text passes
                        // isZhAndENString, user_name_special otherwise.
                        if (StringUtils.isZhAndENString(newText)) {
                            mNameEdit.setError(Html.fromHtml(getString(R.string.user_name_mixed)));
                        } else {
                            mNameEdit.setError(Html.fromHtml(getString(R.string.user_name_special)));
                        }
                        // setText fires this watcher again with mTempText. That text was accepted
                        // earlier (or is empty and skipped), so it passes and the watcher does not
                        // loop.
                        mNameEdit.setText(mTempText);
                        mNameEdit.setSelection(mTempText.length());
                    } else {
                        mTempText = newText;
                    }
                }

            }
        });


        // The stored URL is shown through ImageLoader, with options built around the default head
        // drawable.
        mIconUrl = GKPreferences.getString("icon", "");
        DisplayImageOptions mImageOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_user_default_head).build();
        ImageLoader.getInstance().displayImage(mIconUrl, mIcon, mImageOptions);

        // Only the stored string "0" maps to male (position 0). Any other value, including a
        // missing one, maps to female (position 1).
        if (GKPreferences.getString("gender", "").equals("0")) {
            mSexTv.setText(R.string.user_sex_male);
            mSexPos = 0;
        } else {
            mSexTv.setText(R.string.user_sex_female);
            mSexPos = 1;
        }
        mJobTypePos = GKPreferences.getInt("gk_user_type", -1);
        // -1 means no job type is stored, and the label is left as laid out. Otherwise the stored
        // index picks the label from mTypes.
        if (mJobTypePos > -1)
            mJobTv.setText(mTypes[mJobTypePos]);
        // Defaults to 0, so the first working-year label shows when nothing is stored.
        mJobYearPos = GKPreferences.getInt("working_year", 0);
        mJobYearTv.setText(mWorkYear[mJobYearPos]);
        String adress = GKPreferences.getString("home_adress", "");
        if (!TextUtils.isEmpty(adress)) {
            mAdressEdit.setText(adress);
            mAdressEdit.setSelection(adress.length());
        }
        String birhty = GKPreferences.getString("birthday", "");
        mBirthyTv.setText(birhty);

        // Education is stored as the string form of an index into mEdus, for example "2" selects
        // mEdus[2]. When it is empty, mEduPos keeps its 0 default and the label is untouched.
        String education = GKPreferences.getString("education", "");
        if (!GKUtils.isStringEmpty(education)) {
            mEduPos = Integer.parseInt(education);
            mEduTv.setText(mEdus[mEduPos]);
        }
        // Each switch is checked only when its stored flag is exactly 1.
        local_residence = GKPreferences.getInt("has_local_residence", 2);
        healthy = GKPreferences.getInt("has_healthy_cert", 2);
        driver_cert = GKPreferences.getInt("has_driver_cert", 2);
        mLocalSwitchBtn.setChecked(local_residence == 1);
        mHealthySwich.setChecked(healthy == 1);
        mDriverSwich.setChecked(driver_cert == 1);
        String self_assessment = GKPreferences.getString("self_assessment", "");
        // An empty value and "[]" are treated alike: the prompt text is shown and mSelfArray stays
        // null. Otherwise the entries are joined with single spaces, so ["a","b"] shows as "a b".
        if (!GKUtils.isStringEmpty(self_assessment) && !"[]".equals(self_assessment)) {
            try {
                mSelfArray = new JSONArray(self_assessment);
                String strs = "";
                for (int i = 0; i < mSelfArray.length(); i++) {
                    if (i == 0) {
                        strs = mSelfArray.getString(i);
                    } else {
                        strs = strs + " " + mSelfArray.getString(i);
                    }
                }
                mMyselfTv.setText(strs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mMyselfTv.setText(R.string.add_self_description);
        }

        // Stored experiences are parsed and turned into rows. When nothing is stored, an empty
        // array is created so later add results can append to it.
        String experiences = GKPreferences.getString("work_experiences", "");
        if (!GKUtils.isStringEmpty(experiences) && !"[]".equals(experiences)) {
            try {
                mWorksArray = new JSONArray(experiences);
                setWorkExpreData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mWorksArray = new JSONArray();
        }
    }

    /**
     * Rebuilds every experience row from mWorksArray. Clearing both the container and mWorksView
     * first keeps row positions in step with array indices.
     */
    private void setWorkExpreData() {
        mWorkExpreContain.removeAllViews();
        mWorksView.clear();
        for (int i = 0; i < mWorksArray.length(); i++) {
            JSONObject jsonObject = mWorksArray.optJSONObject(i);
            // Entries that are not JSON objects get no row.
            if (jsonObject != null) {
                // Inflated without a parent; the container sets the row's layout when the row is
                // added.
                View view = mInflater.inflate(R.layout.userinfo_edit_work_item, null);
                TextView tv1 = (TextView) view.findViewById(R.id.userinfo_item_name);
                TextView tv2 = (TextView) view.findViewById(R.id.userinfo_item_content);
                tv1.setText(jsonObject.optString("position_name"));
                String duration = jsonObject.optString("duration");
                // A numeric duration from 0 to 3 is replaced by its label. For example "2" shows
                // mJobYears[2], while any other number is shown as the raw digits.
                if (!GKUtils.isStringEmpty(duration)) {
                    int posi = Integer.parseInt(duration);
                    if (posi > -1 && posi < 4) {
                        duration = mJobYears[posi];
                    }
                }
                // The second line shows the company name, two spaces, then the duration text.
                tv2.setText(jsonObject.optString("company_name") + "  " + duration);
                // Rows share the activity's onClick, which identifies a row by scanning
                // mWorksView.
                view.setOnClickListener(this);
                mWorkExpreContain.addView(view);
                mWorksView.add(view);
            }
        }
    }

    /**
     * 保存之前验证
     */
    private boolean checkUserInfo() {
        // The only rule is a non-empty trimmed name. On failure the error is set on the field and
        // false stops saveUserInfo before any request, so the screen stays open.
        boolean ok = true;
        String realName = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            mNameEdit.setError(Html.fromHtml(getString(R.string.user_name_empty)));
            ok = false;
        }

        return ok;

    }

    private void saveUserInfo() {
        if (checkUserInfo()) {
            // The progress dialog cannot be cancelled, so the user cannot act while the request is
            // pending. Both callbacks dismiss it.
            final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleRes(R.string.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();

            String realName = mNameEdit.getText().toString().trim();
            String adress = mAdressEdit.getText().toString().trim();


            // Basic fields go at the top level of the request. The rest is nested in the "profile"
            // object built below.
            Map<String, Object> params = new HashMap<>();
            params.put("real_name", realName);
            params.put("icon", mIconUrl);
            params.put("gender", mSexPos);
            params.put("address", adress);
            // Can be -1 when no job type was ever stored or picked.
            params.put("user_type", mJobTypePos);
            // A birthday shorter than 10 characters, the length of "yyyy-MM-dd", is sent as an
            // empty string. This covers the empty label shown when none is stored.
            if (mBirthyTv.getText().length() < 10) {
                params.put("birthday", "");
            } else {
                params.put("birthday", mBirthyTv.getText());
            }

            JSONObject json = new JSONObject();
            try {
                // A negative position leaves education out of the profile, because JSONObject.put
                // with a null value removes the key.
                if (mEduPos > -1)
                    json.put("education", mEduPos);
                else
                    json.put("education", null);
                json.put("working_year", mJobYearPos);
                // The switches are sent as 1 or 0, so a stored default of 2 is never sent back.
                json.put("has_local_residence", mLocalSwitchBtn.isChecked() ? 1 : 0);
                json.put("has_healthy_cert", mHealthySwich.isChecked() ? 1 : 0);
                json.put("has_driver_cert", mDriverSwich.isChecked() ? 1 : 0);
                // If mSelfArray is still null, put removes self_assessment and the profile omits
                // it.
                json.put("work_experiences", mWorksArray);
                json.put("self_assessment", mSelfArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("profile", json);
            OnJsonHttpCallback callback = new OnJsonHttpCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    dialog.dismiss();
                    if (response == null) {
                        mSweetAlertDialog = dialog;
                        mSweetAlertDialog.setTitleRes(R.string.dialog_user_save_error);
                        mSweetAlertDialog.setCancelable(true);
                        mSweetAlertDialog.showCancelButton(false);
                        mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        mSweetAlertDialog.show();
                    } else {
                        LoginTools.saveUserInfoOnLoginSuccessed(response, true);
                        GKPreferences.putBoolean("need_complete_profile", false);
                        EventBus.getDefault().post(new UserInfoEvent());
                        setResult(RESULT_OK);
                        finish();
                    }

                }

                @Override
                public void onFailure(VolleyError error, boolean isTokenExpired) {
                    dialog.dismiss();
                    mSweetAlertDialog = new SweetAlertDialog(GKUserInfoEditPager.this, SweetAlertDialog.WARNING_TYPE);
                    mSweetAlertDialog.setTitleRes(R.string.dialog_user_save_error);
                    mSweetAlertDialog.setCancelable(true);
                    mSweetAlertDialog.setCancelRes(R.string.dialog_cancel);
                    mSweetAlertDialog.setConfirmRes(R.string.dialog_retry);
                    mSweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            saveUserInfo();
                        }
                    });

                    mSweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    });

                    mSweetAlertDialog.show();
                    // When the token has expired, the warning is shown and then dismissed at once,
                    // so no retry prompt stays on screen.
                    if (isTokenExpired) {
                        mSweetAlertDialog.dismiss();
                    }
                }

            };

            // The request is tagged with "GKUserInfoPager" and handled by the callback above.
            mGKHttpApi.put(this, GKApi.PUT_USER_INFO, params, "GKUserInfoPager", true, callback);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow saves rather than leaving. The screen closes only after a successful save
        // or when the user picks cancel after a failed save.
        if (v == mBackImg) {
            saveUserInfo();
        } else if (v == mBirthyRl) {
            chooseBirthday();
        } else if (v == mIconRl) {
            showChangeIconDialog();
        } else if (v == mSexRl) {
            chooseSexDialog();
        } else if (v == mJobRl) {
            chooseJobType();
        } else if (v == mEduRl) {
            chooseEdu();
        } else if (v == mJobYearRl) {
            chooseJobYear();
        } else if (v == mMyselfRl) {
            Intent intent = new Intent(this, GKUserSelfDescriptionPager.class);
            // The current self-description is passed only when it has entries; otherwise the child
            // gets no self_data extra.
            if (mSelfArray != null && mSelfArray.length() > 0) {
                intent.putExtra("self_data", mSelfArray.toString());
            }
            startActivityForResult(intent, MY_SELF_DATA_ADD);
        } else if (v == mAddWorkExpreRl) {
            Intent intent = new Intent(this, GKUserWorkExperiencePager.class);
            // The add-mode value doubles as the request code, so the result comes back under
            // WORK_EXPRE_DATA_ADD.
            intent.putExtra(WORK_EXPRE_TYTP, WORK_EXPRE_DATA_ADD);
            startActivityForResult(intent, WORK_EXPRE_DATA_ADD);
        } else {
            // Any other view is matched against the experience rows. The matched index is kept in
            // mWorkEditPos so the edit result knows which entry to replace or delete, and that
            // entry is sent as JSON.
            for (int i = 0; i < mWorksView.size(); i++) {
                if (v == mWorksView.get(i)) {
                    mWorkEditPos = i;
                    Intent intent = new Intent(this, GKUserWorkExperiencePager.class);
                    intent.putExtra(WORK_EXPRE_TYTP, WORK_EXPRE_TYTP_EDIT);
                    intent.putExtra(WORK_EXPRE_DATA, mWorksArray.optJSONObject(i).toString());
                    startActivityForResult(intent, WORK_EXPRE_TYTP_EDIT);
                    // Stops at the first match, since each row view appears once in the list.
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly. It always goes through
        // saveUserInfo.
        saveUserInfo();
    }


    private void chooseEdu() {
        // A new wheel is built each time, cyclic with three visible items and starting at the
        // current position. Only the confirm button writes the choice back.
        View headView = LayoutInflater.from(this).inflate(R.layout.gk_wheel_choose_dialog,
                null);
        final WheelView wheelView = (WheelView) headView.findViewById(R.id.wheel_view);
        wheelView.setVisibleItems(3);
        wheelView.setCyclic(true);
        // Read from the same array resource as mEdus, so wheel positions match mEdus indices.
        List<String> mExperieceList = Arrays.asList(getResources().getStringArray(R.array.user_college));
        final WheelAdapter mWheelAdapter = new ExperienceAdapter(mExperieceList);
        wheelView.setAdapter(mWheelAdapter);
        wheelView.setCurrentItem(mEduPos);
        final SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        dialog.setConfirmText(getString(R.string.dialog_ok));
        dialog.setConfirmClickListener(new SweetCustomDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetCustomDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // The wheel position becomes the education index that is sent on save.
                mEduPos = wheelView.getCurrentItem();
                mEduTv.setText(mEdus[mEduPos]);
            }
        });
        dialog.show();
    }

    private void chooseJobYear() {

        // Same pattern as chooseEdu, using the work_year array that also backs mWorkYear, so
        // positions match.
        View headView = LayoutInflater.from(this).inflate(R.layout.gk_wheel_choose_dialog,
                null);
        final WheelView wheelView = (WheelView) headView.findViewById(R.id.wheel_view);
        wheelView.setVisibleItems(3);
        wheelView.setCyclic(true);
        List<String> mExperieceList = Arrays.asList(getResources().getStringArray(R.array.work_year));
        final WheelAdapter mWheelAdapter = new ExperienceAdapter(mExperieceList);
        wheelView.setAdapter(mWheelAdapter);
        wheelView.setCurrentItem(mJobYearPos);
        final SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        dialog.setConfirmText(getString(R.string.dialog_ok));
        dialog.setConfirmClickListener(new SweetCustomDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetCustomDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // The wheel position becomes the working_year value sent on save.
                mJobYearPos = wheelView.getCurrentItem();
                mJobYearTv.setText(mWorkYear[mJobYearPos]);
            }
        });
        dialog.show();
    }

    /**
     * Wraps a list of labels for WheelView. A null list reports zero items, and getItem indexes
     * the list directly.
     */
    public class ExperienceAdapter implements WheelAdapter {
        private List<String> mDataList;

        public ExperienceAdapter(List<String> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getItemsCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public String getItem(int index) {
            return mDataList.get(index);
        }

        @Override
        public int getMaximumLength() {
            return 0;
        }
    }

    /**
     * 选择职业
     */
    private void chooseJobType() {
        // Reuses the three-choice layout gk_money_type_dialog. Its type_month, type_day and
        // type_hour views are relabelled as student, worker and retiree, and their positions 0, 1
        // and 2 match mTypes.
        View headView = LayoutInflater.from(this).inflate(R.layout.gk_money_type_dialog,
                null);
        final SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        // The dialog is shown before the listeners are attached. The views come from headView,
        // which already exists, so they can still be found.
        dialog.show();

        TextView type_student = (TextView) headView.findViewById(R.id.type_month);
        type_student.setText(mTypes[0]);
        TextView type_worker = (TextView) headView.findViewById(R.id.type_day);
        type_worker.setText(mTypes[1]);
        TextView type_retiree = (TextView) headView.findViewById(R.id.type_hour);
        type_retiree.setText(mTypes[2]);

        type_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mJobTv.setText(mTypes[0]);
                // Sets position 0, which is sent as user_type on save; the other two choices below
                // set 1 and 2 the same way.
                mJobTypePos = 0;
            }
        });

        type_worker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mJobTv.setText(mTypes[1]);
                mJobTypePos = 1;
            }
        });
        type_retiree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mJobTv.setText(mTypes[2]);
                mJobTypePos = 2;
            }
        });
    }

    /**
     * 选择性别
     */
    private void chooseSexDialog() {
        // Tapping a choice sets mSexPos to 0 for male or 1 for female, the same mapping initDatas
        // uses and the value sent as gender.
        View headView = LayoutInflater.from(this).inflate(R.layout.gk_sex_chose_dialog,
                null);
        final SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        dialog.show();
        TextView type_man = (TextView) headView.findViewById(R.id.type_man);
        TextView type_women = (TextView) headView.findViewById(R.id.type_women);
        type_man.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mSexPos = 0;
                mSexTv.setText(R.string.user_sex_male);
            }
        });

        type_women.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mSexPos = 1;
                mSexTv.setText(R.string.user_sex_female);
            }
        });
    }

    /**
     * 选择生日
     */
    private void chooseBirthday() {
        // The picker shows dates only, within a range from 1940-01-01 to today.
        SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(
                getSupportFragmentManager());
        String birth = mBirthyTv.getText().toString().trim();
        try {
            // The bounds are set before the initial date is parsed, so a parse failure on the
            // current label still leaves the range in place.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            builder.setMaxDate(new Date());
            builder.setMinDate(df.parse("1940-01-01"));
            // An empty or short label starts the picker at 1990-01-01. A full yyyy-MM-dd label
            // starts it at that date.
            if (TextUtils.isEmpty(birth) || birth.length() < 10)
                builder.setInitialDate(df.parse("1990-01-01"));
            else
                builder.setInitialDate(df.parse(birth));
        } catch (Exception e) {
            // A label that cannot be parsed starts the picker at today instead.
            builder.setInitialDate(new Date());
        }

        builder.setIsOnlyShowDate(true);
        builder.setListener(new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // Formatted as yyyy-MM-dd, which is exactly 10 characters, so saveUserInfo sends
                // it rather than an empty string.
                SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
                mBirthyTv.setText(mFormatter.format(date));
            }
        });

        SlideDateTimePicker picker = builder.build();
        picker.show();
    }

    /**
     * Offers gallery or camera as the photo source. The confirm button is labelled cancel and only
     * closes the dialog.
     */
    private void showChangeIconDialog() {
        View headView = LayoutInflater.from(this).inflate(R.layout.gk_change_head_dialog,
                null);

        final SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        dialog.setTitleText(getString(R.string.setting_user_selecte_head_photo),
                Color.parseColor("#AEDEF4"));
        dialog.setConfirmText(getString(R.string.dialog_cancel));

        dialog.show();
        TextView galleryBtn = (TextView) headView
                .findViewById(R.id.from_gallery_btn);
        TextView cameraBtn = (TextView) headView
                .findViewById(R.id.from_camare_btn);
        galleryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Picks an image from external media. The result comes back under PHOTOCROP, and
                // its Uri is then sent to the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, PHOTOCROP);
            }
        });
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // The camera is used only when external storage is mounted. Otherwise a toast
                // explains the problem and nothing starts.
                dialog.dismiss();
                // 调用系统的拍照功能
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyyMMddHHmmss", Locale.getDefault());
                        // The file sits at the root of external storage, named from the current
                        // time down to the second, so each capture gets a new file.
                        String photoName = "/"
                                + dateFormat.format(System.currentTimeMillis())
                                + ".jpg";
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                photoName);
                        // Stored in a field so that the PHOTOHRAPH result can pass this same Uri
                        // on to the crop step.
                        mPhotoUri = Uri.fromFile(file);
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        startActivityForResult(intent, PHOTOHRAPH);
                    } catch (Exception e) {
                        Toast.makeText(GKUserInfoEditPager.this,
                                R.string.toast_no_directory, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(GKUserInfoEditPager.this,
                            R.string.toast_no_sdcard, Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    /**
     * Asks the system crop activity for a square crop scaled to 256 by 256 and saved as JPEG. The
     * image is written to a timestamped file under the app's external img folder instead of being
     * returned in the Intent.
     */
    public void cropSystem(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        //设置剪裁的宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出格式
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The path is stored before the crop starts, because the crop result carries no path and
        // the PHOTORESULT branch uploads whatever this field names.
        mTempCropFile = Environment.getExternalStorageDirectory() + "/Android/data/com.prirotia/files/img/" + dateFormat.format(System.currentTimeMillis()) + ".jpg";
        File destFile = new File(mTempCropFile);
        // Missing parent folders are created first, so the crop activity has a directory to write
        // into.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(destFile));
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Uploads in two steps. First a GET fetches an upload token; then GKQiNiuUploader sends the
     * file with that token. The returned URL only reaches the server on the next profile save.
     */
    private void uploadHeadImg(final String localHeadPath) {

        // The progress dialog cannot be cancelled until a failure turns it into a cancelable error
        // alert.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleRes(R.string.dialog_user_updating);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
        OnJsonHttpCallback callback = new OnJsonHttpCallback() {


            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    // The token is read from the "detail" object of the response.
                    String token = response.optJSONObject("detail").optString("token");
                    GKQiNiuUploader uploadHelper = GKQiNiuUploader.init();
                    uploadHelper.upload(localHeadPath, token, new GKQiNiuUploader.UploadCallback() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(final int percent) {
                        }

                        @Override
                        public void onError() {
                            // The temp path is cleared on error, on cancel and on completion
                            // alike.
                            mTempCropFile = null;
                            sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                            sweetAlertDialog.setCancelable(true);
                            sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onCancelled() {
                            mTempCropFile = null;
                            sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                            sweetAlertDialog.setCancelable(true);
                            sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onCompletion(final String refUrl) {
                            mTempCropFile = null;
                            // The uploaded URL replaces mIconUrl and is shown at once;
                            // saveUserInfo sends it as "icon".
                            mIconUrl = refUrl;
                            ImageLoader.getInstance().displayImage(refUrl, mIcon);
                            sweetAlertDialog.dismiss();
                        }


                    });
                } else {
                    // A null token response is shown as the same upload error, and the upload is
                    // not attempted.
                    sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                // When the token has expired, the error dialog is dismissed instead of being left
                // on screen.
                if (isTokenExpired) {
                    sweetAlertDialog.dismiss();
                }
            }
        };
        // The token request is tagged with "GKUserInfoEditPager" and handled by the callback
        // above.
        mGKHttpApi.get(this, GKApi.GET_UPLAOD_TOKEN, "GKUserInfoEditPager", callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and super is not called for them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera result is cropped from the stored output Uri. The crop reports back
                // under PHOTORESULT.
                case PHOTOHRAPH:
                    if (mPhotoUri != null) {
                        cropSystem(mPhotoUri, PHOTORESULT);
                    }
                    return;
                case PHOTOCROP:
                    // The gallery result's data Uri is cropped the same way, also reporting under
                    // PHOTORESULT.
                    if (data != null) {
                        cropSystem(data.getData(), PHOTORESULT);
                    }
                    return;
                case PHOTORESULT:
                    // Uploads the cropped file named by cropSystem. This case breaks rather than
                    // returns, so super also runs.
                    if (!GKUtils.isStringEmpty(mTempCropFile))
                        uploadHeadImg(mTempCropFile);
                    break;
                case WORK_EXPRE_TYTP_EDIT:
                    if (resultCode == RESULT_OK && data != null) {
                        // Deletion copies every entry except the one at mWorkEditPos into a new
                        // array. For example, with three entries and position 1, entries 0 and 2
                        // remain. The rows are then rebuilt.
                        if (data.getBooleanExtra("isDelete", false)) {
                            JSONArray tempArr = new JSONArray();

                            for (int i = 0; i < mWorksArray.length(); i++) {
                                if (i != mWorkEditPos) {
                                    tempArr.put(mWorksArray.opt(i));
                                }
                            }
                            mWorksArray = tempArr;
                            setWorkExpreData();
                            return;
                        }
                        try {
                            String datasString = data.getStringExtra(WORK_EXPRE_DATA);
                            JSONObject js = new JSONObject(datasString);
                            // put at an existing index replaces that entry in place, keeping the
                            // other entries' order.
                            mWorksArray.put(mWorkEditPos, js);
                            setWorkExpreData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case WORK_EXPRE_DATA_ADD:
                    if (resultCode == RESULT_OK && data != null) {
                        try {
                            String datasString = data.getStringExtra(WORK_EXPRE_DATA);
                            JSONObject js = new JSONObject(datasString);
                            // A new entry is appended, and the rows are rebuilt so that its view
                            // lands at the matching index.
                            mWorksArray.put(js);
                            setWorkExpreData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case MY_SELF_DATA_ADD:
                    if (resultCode == RESULT_OK && data != null) {
                        try {
                            // The returned array replaces mSelfArray even when it is empty, so an
                            // empty array is sent on save. Empty joined text shows the prompt
                            // again.
                            String datasString = data.getStringExtra("self_data");
                            mSelfArray = new JSONArray(datasString);
                            String strs = "";
                            for (int i = 0; i < mSelfArray.length(); i++) {
                                if (i == 0) {
                                    strs = mSelfArray.getString(i);
                                } else {
                                    strs = strs + " " + mSelfArray.getString(i);
                                }
                            }
                            if(TextUtils.isEmpty(strs)){
                                mMyselfTv.setText(R.string.add_self_description);
                            }else{
                                mMyselfTv.setText(strs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                default:
                    break;
            }
            // Reached only for PHOTORESULT and for request codes this screen does not handle.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
