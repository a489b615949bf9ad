/*
 * Lets the user view and edit a profile, then send it to the server. The profile holds a name, an
 * avatar, a birthday, a gender, an education level and a list of work experiences. initData reads
 * stored values from GKPreferences into the views and into the mOld* snapshot fields, and
 * isEditSome compares the views against those snapshots to decide whether leaving needs a save
 * prompt. Saving passes checkComplete and isExperienceComplete, then saveUserInfo sends a PUT
 * whose callback drives the shared mSweetAlertDialog; on confirm it caches the reply, refreshes
 * the snapshots and closes the screen. The avatar is set through a chain of activity results:
 * camera or gallery, then the system crop, then an upload-token request and an upload that changes
 * only mIconUrl until the next save.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserInfoEvent;
import com.prirotia.events.WebCallbackEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.im.utils.IMHelper;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.prirotia.utils.LoginTools;
import com.prirotia.utils.GKQiNiuUploader;
import com.prirotia.utils.StringUtils;
import com.prirotia.view.SpinerPopWindow;
import com.prirotia.view.WorkExperienceView;
import com.gikoo5lib.datetimepicker.SlideDateTimeListener;
import com.gikoo5lib.datetimepicker.SlideDateTimePicker;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.material.dialog.SweetCustomDialog;
import com.gikoo5lib.widget.KeyboardListenRelativeLayout;
import com.gikoo5lib.widget.UISwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick tells the tapped views apart by comparing references, so
 * each listened view must be one of the fields assigned in initViews.
 */
public class GKUserSettingPager extends BaseActivity implements View.OnClickListener {
    private ImageView mHeadImg;
    private EditText mNameEdit;
    private TextView mPhoneTv;
    private TextView mCollecTv;
    private TextView mBackTV;
    private TextView mSaveTV;
    private RadioButton mGenderMan;
    private RadioButton mGenderWomen;
    private TextView mBirthTv;
    private RelativeLayout mBirthdayLayout;
    private RelativeLayout mUseCollecLayout;
    private LinearLayout mAddJobLayout;
    private LinearLayout mJobContainLayout;
    /**
     * Education labels from R.array.user_college; an education value anywhere in this class is an
     * index into this list.
     */
    private List<String> mClollecList = new ArrayList<>();
    private UISwitchButton mWorkExpreSwich;
    /**
     * Education drop-down; choosing a row stores its position in mEducation and shows the label.
     */
    private SpinerPopWindow mSpinerPopWindow;
    private GKHttpApi mGKHttpApi;
    /**
     * Built in saveUserInfo and read again in the save callback, so it still holds the list that
     * was sent when the user confirms success.
     */
    private JSONArray mJsonArray;
    private TextView mUserName;
    //头像选择请求码
    public static final int PHOTOHRAPH = 0;
    public static final int PHOTOCROP = 1;
    public static final int PHOTORESULT = 2;
    /**
     * File URI the camera writes into; set just before the camera starts and read when the
     * PHOTOHRAPH result arrives.
     */
    private Uri mPhotoUri;
    /**
     * -1 means none chosen, otherwise an index into mClollecList; checkComplete refuses to save
     * while it is negative.
     */
    private int mEducation = -1;//学历
    /**
     * Shared by both save paths and the save callback, which either change its type or replace it;
     * it must be assigned before saveUserInfo runs.
     */
    private SweetAlertDialog mSweetAlertDialog;
    //第一次进入用户设置界面，隐藏【返回按钮】
    boolean mIsFirst;
    /**
     * Set from the root layout's keyboard listener; doInputGone toggles the keyboard only when
     * this is true, since a toggle would otherwise show it.
     */
    private boolean mIsInputActive;
    //记录之前用户的信息
    private String mOldName;
    private String mOldBirth;
    private String mOldIcon;
    private int mOldEducation;
    private int mOldGender;
    private String mOldWork;
    private ScrollView mScrollView;
    /**
     * Path the crop activity writes to; set in cropSystem and read when the PHOTORESULT result
     * arrives.
     */
    private String mTempCropFile = null;
    /**
     * Current avatar URL; replaced by a finished upload and sent as "icon" on save.
     */
    private String mIconUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initViews must run first because initData fills the views it looks up and indexes the
        // education list it builds.
        initViews();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        mGKHttpApi = GKHttpApi.getInstance();
        // Copies the label array into the list so the popup and the index lookups share one List.
        String[] strings = getResources().getStringArray(R.array.user_college);
        for (int i = 0; i < strings.length; i++) {
            mClollecList.add(strings[i]);
        }
        mSpinerPopWindow = new SpinerPopWindow(this, mClollecList);
        mSpinerPopWindow.setItemListener(new SpinerPopWindow.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                mEducation = pos;
                // Switches the label to opaque black once a real value replaces the placeholder.
                mCollecTv.setTextColor(0xff000000);
                mCollecTv.setText(mClollecList.get(pos));
            }
        });

        mHeadImg = (ImageView) findViewById(R.id.user_head_img);
        mHeadImg.setOnClickListener(this);
        mNameEdit = (EditText) findViewById(R.id.user_name_edt);
        StringUtils.lengthFilter(this,mNameEdit,30,getString(R.string.user_name_over_length));
        mNameEdit.addTextChangedListener(new TextWatcher() {
            // Last text that passed the name check; an invalid edit is rolled back to it.
            CharSequence mTempText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Empty text is let through so the field can be cleared, and restoring an empty
                // mTempText re-enters this method and stops here.
                if (TextUtils.isEmpty(text))
                    return;

                // Chooses one of two error messages with StringUtils.isZhAndENString, then
                // restores the last valid text.
                if (!StringUtils.isNameString(text)) {
                    if (StringUtils.isZhAndENString(text)) {
                        //用户名中英混合
                        mNameEdit.setError(Html.fromHtml(getString(R.string.user_name_mixed)));
                    } else {
                        //用户名含特殊字符
                        mNameEdit.setError(Html.fromHtml(getString(R.string.user_name_special)));
                    }
                    // setText fires afterTextChanged again, but with text that already passed or
                    // is empty, so the rollback does not loop; the cursor is then put at the end.
                    mNameEdit.setText(mTempText);
                    mNameEdit.setSelection(mTempText.length());
                } else {
                    mTempText = s.toString();
                }
            }
        });

        mScrollView = (ScrollView) findViewById(R.id.user_scroll);
        // Any touch-down in the scroll view clears the name error popup; returning false lets the
        // scroll view still handle the touch.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mNameEdit.getError() != null) {
                        mNameEdit.setError(null);
                    }
                }
                return false;
            }
        });

        mPhoneTv = (TextView) findViewById(R.id.user_phone_edt);
        mBirthTv = (TextView) findViewById(R.id.user_birth_tv);
        mBackTV = (TextView) findViewById(R.id.setting_cancel_tv);
        mCollecTv = (TextView) findViewById(R.id.collec_tv);
        mUserName = (TextView) findViewById(R.id.user_title_tv);
        mGenderMan = (RadioButton) findViewById(R.id.radion_man);
        mGenderWomen = (RadioButton) findViewById(R.id.radio_women);
        mJobContainLayout = (LinearLayout) findViewById(R.id.job_contain_layout);
        mBirthdayLayout = (RelativeLayout) findViewById(R.id.user_birth_layout);
        mAddJobLayout = (LinearLayout) findViewById(R.id.add_job_layout);
        mUseCollecLayout = (RelativeLayout) findViewById(R.id.user_coll_layout);
        mSaveTV = (TextView) findViewById(R.id.setting_save_tv);

        //添加监听器
        mSaveTV.setOnClickListener(this);
        mBirthdayLayout.setOnClickListener(this);
        mAddJobLayout.setOnClickListener(this);
        mUseCollecLayout.setOnClickListener(this);
        mBackTV.setOnClickListener(this);

        mWorkExpreSwich = (UISwitchButton) findViewById(R.id.job_expre_switch);
        // Rows and the add button show only while the switch is on; turning it off hides the rows
        // without removing them, and the save and change checks then ignore them.
        mWorkExpreSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAddJobLayout.setVisibility(View.VISIBLE);
                    mJobContainLayout.setVisibility(View.VISIBLE);
                } else {
                    mJobContainLayout.setVisibility(View.GONE);
                    mAddJobLayout.setVisibility(View.GONE);
                }
            }
        });

        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root_layout);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Only the two states named in the comments change the flag; any other state value
                // leaves it as it is.
                switch (state) {
                    case -3:
                        //键盘显示出来了
                        mIsInputActive = true;
                        break;
                    case -2:
                        //键盘隐藏弹出
                        mIsInputActive = false;
                        break;
                }
            }
        });

    }

    private void initData() {
        // A user who already has a real_name stored is not treated as a first-timer, and the
        // preference flag is cleared for good.
        mIsFirst = GKPreferences.getBoolean("is_first_in_user_setting", true);
        if (mIsFirst && !GKUtils.isStringEmpty(GKPreferences.getString("real_name", ""))) {//已有姓名的老用户不再视为第一次进入
            mIsFirst = false;
            GKPreferences.putBoolean("is_first_in_user_setting", false);
        }

        // On first entry the back text is hidden and onKeyDown consumes the back key, so the
        // screen can only be left by a successful save.
        if (mIsFirst) {
            mBackTV.setVisibility(View.GONE);
        }

        // The same name fills the edit field, the title and the snapshot, so an untouched field
        // compares equal in isEditSome.
        String name = GKPreferences.getString("real_name", "");
        if (!GKUtils.isStringEmpty(name)) {
            mNameEdit.setText(name);
            mNameEdit.setSelection(mNameEdit.getText().toString().trim().length());
            mUserName.setText(name);
            mOldName = name;
        } else {
            mOldName = "";
        }

        DisplayImageOptions mImageOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_user_default_head)
                .build();
        // mOldIcon and mIconUrl start equal, so only a finished upload makes isEditSome see an
        // icon change.
        mIconUrl = GKPreferences.getString("icon", "");
        mOldIcon = mIconUrl;
        ImageLoader.getInstance().displayImage(mIconUrl, mHeadImg, mImageOptions);

        String phone = GKPreferences.getString("phone", "");
        if (!GKUtils.isStringEmpty(phone)) {
            mPhoneTv.setText(phone);
        }


        String birth = GKPreferences.getString("birthday", "");
        // A birthday shorter than 10 characters, the length of a yyyy-MM-dd value, is treated as
        // unset and the view keeps its layout text.
        if (GKUtils.isStringEmpty(birth) || birth.length() < 10) {
            mOldBirth = "";
        } else {
            mBirthTv.setTextColor(0xff000000);
            mBirthTv.setText(birth);
            mOldBirth = birth;
        }

        // "0" means male and any other non-empty value female; with nothing stored neither button
        // is checked and mOldGender keeps its default of 0.
        String gender = GKPreferences.getString("gender", "");
        if (!GKUtils.isStringEmpty(gender)) {
            if (gender.equals("0")) { //0为男 1为女
                mGenderMan.setChecked(true);
                mOldGender = 0;
            } else {
                mGenderWomen.setChecked(true);
                mOldGender = 1;
            }
        }

        String education = GKPreferences.getString("education", "");
        if (!GKUtils.isStringEmpty(education)) {
            // The stored education must be a numeric string that is a valid index into
            // mClollecList.
            int edu = Integer.parseInt(education);
            mEducation = edu;
            mOldEducation = mEducation;
            mCollecTv.setTextColor(0xff000000);
            mCollecTv.setText(mClollecList.get(edu));
        } else {
            mOldEducation = -1;
        }

        //数组：[  ]
        String workExperience = GKPreferences.getString("work_experiences", "");
        // An empty string and "[]" both mean no experience and are recorded as "", the value
        // isEditSome builds for an empty list.
        if (GKUtils.isStringEmpty(workExperience) || "[]".equals(workExperience)) {
            mWorkExpreSwich.setChecked(false);
            mOldWork = "";
        } else {
            mOldWork = workExperience;
            mWorkExpreSwich.setChecked(true);
            // Each stored object gets its own row, added to the container before setData; a parse
            // error keeps the rows added so far and leaves the switch on.
            try {
                JSONArray jsonArray = new JSONArray(workExperience);
                for (int i = 0; i < jsonArray.length(); i++) {
                    WorkExperienceView view = new WorkExperienceView(this);
                    mJobContainLayout.addView(view);
                    view.setData(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏输入键盘
     */
    public void doInputGone() {
        if (mIsInputActive) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        // A showing popup is dismissed before super.onDestroy so it does not outlive the activity
        // window.
        if (mSpinerPopWindow != null) {
            if (mSpinerPopWindow.isShowing()) {
                mSpinerPopWindow.dismiss();
            }
            mSpinerPopWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps, as judged by GKUtils.isViolentClick, are ignored for every view
        // here.
        if (GKUtils.isViolentClick()) {
            return;
        }

        if (v == mBirthdayLayout) {
            // The picker allows dates from the fixed lower bound up to now, and opens on the
            // current birthday when the text has the full yyyy-MM-dd length, otherwise on the
            // fixed default.
            SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(getSupportFragmentManager());
            String birth = mBirthTv.getText().toString().trim();
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date max = new Date();
                builder.setMaxDate(max);
                builder.setMinDate(df.parse("1900-01-01"));
                if (TextUtils.isEmpty(birth) || birth.length() < 10) {
                    builder.setInitialDate(df.parse("1990-01-01"));
                } else {
                    builder.setInitialDate(df.parse(birth));
                }
            } catch (Exception e) {
                // A parse failure, such as text of 10 or more characters that is not a date, opens
                // the picker on today; bounds set before the failure stay in place.
                builder.setInitialDate(new Date());
            }
            builder.setIsOnlyShowDate(true).setListener(new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    // The chosen date is written back as yyyy-MM-dd, the 10-character form the
                    // length checks elsewhere accept.
                    SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    mBirthTv.setTextColor(0xff000000);
                    mBirthTv.setText(mFormatter.format(date));
                }
            });
            SlideDateTimePicker picker = builder.build();
            picker.show();
        } else if (v == mAddJobLayout) {
            // Adds an empty row; while the switch is on, isExperienceComplete blocks saving until
            // it is filled.
            WorkExperienceView view = new WorkExperienceView(this);
            mJobContainLayout.addView(view);
        } else if (v == mUseCollecLayout) {
            showSpinWindow();
        } else if (v == mBackTV) {
            // Unsaved changes trigger a prompt. Confirm runs the same checks as the save button
            // and turns this same dialog into the progress dialog that the save callback updates.
            // Cancel discards the edits and closes the screen.
            if (isEditSome()) {
                mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                mSweetAlertDialog.setContentRes(R.string.dialog_user_save_title)
                        .setConfirmRes(R.string.dialog_ok)
                        .setCancelRes(R.string.dialog_cancel)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                if (checkComplete()) {
                                    if (!isExperienceComplete()) {
                                        // An incomplete work row closes the prompt and shows a
                                        // separate warning, so the user stays on the page to
                                        // finish it.
                                        mSweetAlertDialog.dismiss();
                                        new SweetAlertDialog(GKUserSettingPager.this,
                                                SweetAlertDialog.WARNING_TYPE).setContentRes(R.string
                                                .dialog_user_experience_uncompleted).show();
                                    } else {
                                        mSweetAlertDialog.setTitleRes(R.string.dialog_user_saving);
                                        mSweetAlertDialog.setCancelable(false);
                                        mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                        saveUserInfo();
                                    }
                                }
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                GKUserSettingPager.this.finish();
                                overridePendingTransition(0, R.anim.translate_bottom_out);
                            }
                        })
                        .show();
            } else {
                GKUserSettingPager.this.finish();
                overridePendingTransition(0, R.anim.translate_bottom_out);
            }
        } else if (v == mSaveTV) {
            // When checkComplete fails it has already shown its own message, so nothing more is
            // shown here.
            if (checkComplete()) {
                if (!isExperienceComplete()) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setContentRes(R.string.dialog_user_experience_uncompleted)
                            .show();
                } else {
                    // The progress dialog goes into the shared field before the request starts,
                    // because the callbacks update that field.
                    mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                    mSweetAlertDialog.setTitleRes(R.string.dialog_user_saving);
                    mSweetAlertDialog.setCancelable(false);
                    mSweetAlertDialog.show();
                    saveUserInfo();
                }
            }
        } else if (v == mHeadImg) {
            showChangeIconDialog();
        }
    }

    /**
     * 判断是否更改了信息
     *
     * @return true表示更改了信息
     */
    private boolean isEditSome() {
        // Checks the fields in the order icon, name, birthday, education, gender, work, and the
        // first difference makes the result true. The work list is rebuilt the way saveUserInfo
        // builds it and compared as text with mOldWork.
        boolean result = false;

        // Normalized like mOldBirth: text under 10 characters counts as "".
        String birth = mBirthTv.getText().toString().trim();
        if (GKUtils.isStringEmpty(birth) || birth.length() < 10) {
            birth = "";
        }

        if (mOldIcon.equals(mIconUrl)) {
            if (mOldName.equals(mNameEdit.getText().toString().trim())) {
                if (mOldBirth.equals(birth)) {
                    if (mOldEducation == mEducation) {
                        // Gender reads as 0 when the male button is checked and 1 otherwise, the
                        // same mapping saveUserInfo sends.
                        if (mOldGender == (mGenderMan.isChecked() ? 0 : 1)) {
                            // Example: with the switch on and two rows, one of which returns null
                            // from getJobJson, the array has one element; with the switch off or
                            // no non-null rows, jsString stays "" and equals an mOldWork of "".
                            JSONArray jsonArray = new JSONArray();
                            if (mWorkExpreSwich.isChecked()) {
                                int count = mJobContainLayout.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    View vi = mJobContainLayout.getChildAt(i);
                                    WorkExperienceView workExperienceView = (WorkExperienceView) vi;
                                    JSONObject jsonObject = workExperienceView.getJobJson();
                                    if (jsonObject != null) {
                                        jsonArray.put(jsonObject);
                                    }
                                }
                            }

                            String jsString = "";
                            if (jsonArray.length() > 0) {
                                jsString = jsonArray.toString();
                            }

                            if (!mOldWork.equals(jsString)) {
                                GKUtils.dazhi("工作mOldWork有不同-->" + mOldWork);
                                result = true;
                            }
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    private boolean isExperienceComplete() {
        boolean result = true;
        // Every row must report isCompleteWorkExperience, and the first incomplete one returns
        // false; with the switch off no row is checked. Every child of the container is cast to
        // WorkExperienceView.
        if (mWorkExpreSwich.isChecked()) {
            int count = mJobContainLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View vi = mJobContainLayout.getChildAt(i);
                WorkExperienceView workExperienceView = (WorkExperienceView) vi;
                boolean isComplete = workExperienceView.isCompleteWorkExperience();
                if (!isComplete) {
                    return false;
                }
            }
        }
        return result;
    }

    private boolean checkComplete() {
        // Checks name, then education, then birthday, and reports only the first gap: the name as
        // an error on the field, the others as toasts.
        boolean result = false;
        String realName = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            mNameEdit.setError(Html.fromHtml(getString(R.string.user_name_empty)));
        } else if (mEducation < 0) {
            Toast.makeText(this, R.string.user_education_empty, Toast.LENGTH_SHORT).show();
        } else {
            String birth = mBirthTv.getText().toString().trim();
            // Only emptiness is checked here; a birthday under 10 characters still passes and
            // saveUserInfo sends it as "".
            if (TextUtils.isEmpty(birth)) {
                Toast.makeText(this, R.string.user_birthday_empty, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    private void saveUserInfo() {
        // Top-level parameters carry name, phone, icon, gender (0 male, 1 female) and birthday;
        // education and work experiences travel nested in the "profile" object.
        String realName = mNameEdit.getText().toString().trim();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("real_name", realName);
        params.put("phone", mPhoneTv.getText().toString().trim());
        params.put("icon", mIconUrl);
        if (mGenderMan.isChecked()) {
            params.put("gender", 0);
        } else {
            params.put("gender", 1);
        }
        // Text under 10 characters is sent as an empty birthday.
        if (mBirthTv.getText().length() < 10) {
            params.put("birthday", "");
        } else {
            params.put("birthday", mBirthTv.getText());
        }

        //--------------- json数据 ---------------
        JSONObject json = new JSONObject();
        try {
            //学历
            if (mEducation > -1) {
                json.put("education", mEducation);
            } else {
                json.put("education", null);
            }
            // Rows whose getJobJson returns null are left out; with the switch off the array is
            // sent empty.
            mJsonArray = new JSONArray();
            if (mWorkExpreSwich.isChecked()) {
                int count = mJobContainLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View vi = mJobContainLayout.getChildAt(i);
                    WorkExperienceView workExperienceView = (WorkExperienceView) vi;
                    JSONObject jsonObject = workExperienceView.getJobJson();
                    if (jsonObject != null) {
                        mJsonArray.put(jsonObject);
                    }
                }
            }
            json.put("work_experiences", mJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("profile", json);

        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null body counts as failure: the current dialog switches to a cancelable error
                // state with no cancel button.
                if (jsonObject == null) {
                    mSweetAlertDialog.setTitleRes(R.string.dialog_user_save_error);
                    mSweetAlertDialog.setCancelable(true);
                    mSweetAlertDialog.showCancelButton(false);
                    mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                } else {
                    // On success the progress dialog is replaced by a success dialog, and nothing
                    // is stored until its confirm button is tapped.
                    mSweetAlertDialog.dismiss();
                    mSweetAlertDialog = new SweetAlertDialog(GKUserSettingPager.this,
                            SweetAlertDialog.SUCCESS_TYPE);
                    mSweetAlertDialog.setTitleRes(R.string.dialog_user_save_success);
                    mSweetAlertDialog.setCancelable(true);
                    mSweetAlertDialog.setConfirmRes(R.string.dialog_ok);
                    mSweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            // --- 存储个人信息到缓存 ---
                            LoginTools.saveUserInfoOnLoginSuccessed(jsonObject, true);
                            GKPreferences.putBoolean("need_complete_profile", false);
                            EventBus.getDefault().post(new UserInfoEvent());

                            postResumeInfo();
                            // The nickname is read back from preferences after the reply is
                            // cached, so it matches what was just stored.
                            String userRealname = GKPreferences.getString("real_name", null);
                            IMHelper.getInstance().setCurrentUserNickName(userRealname);
                            // Work experiences go to preferences here only when the list is
                            // non-empty; otherwise the snapshot becomes "", the form isEditSome
                            // compares against.
                            if (mJsonArray.length() > 0) {
                                mOldWork = mJsonArray.toString();
                                GKPreferences.putString("work_experiences", mJsonArray.toString());
                            } else {
                                mOldWork = "";
                            }
                            // Snapshots refresh in the same normalized forms initData uses, so
                            // isEditSome would now report no change.
                            mOldName = mNameEdit.getText().toString().trim();
                            if (mBirthTv.getText().length() < 10) {
                                mOldBirth = "";
                            } else {
                                mOldBirth = mBirthTv.getText().toString().trim();
                            }
                            mOldIcon = mIconUrl;
                            mOldEducation = mEducation;
                            mOldGender = mGenderMan.isChecked() ? 0 : 1;
                            mUserName.setText(mOldName);
                            // After the first successful save the first-entry flag is cleared for
                            // good, so back works on later visits.
                            if (mIsFirst) {
                                mIsFirst = false;
                                GKPreferences.putBoolean("is_first_in_user_setting", false);
                            }
                            GKUserSettingPager.this.finish();
                            overridePendingTransition(0, R.anim.translate_bottom_out);
                        }
                    });
                    mSweetAlertDialog.show();
                }

            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                mSweetAlertDialog.setTitleRes(R.string.dialog_user_save_error);
                mSweetAlertDialog.setCancelable(true);
                mSweetAlertDialog.showCancelButton(false);
                mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);

                // On an expired token the dialog is dismissed rather than left showing the error.
                if (isTokenExpired)
                    mSweetAlertDialog.dismiss();
            }
        };
        mGKHttpApi.put(this, GKApi.PUT_USER_INFO, params, "GKUserSettingPager", true, callback);
    }

    private void postResumeInfo() {
        // WebCallbackEvent is posted only when lottery_enable is stored as true; it defaults to
        // false.
        boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable", false);
        if (isLotteryEnable) {
            EventBus.getDefault().post(new WebCallbackEvent());
        }
    }

    private void showSpinWindow() {
        // Tapping the field toggles the popup; when opening, the popup takes the field's width and
        // drops down below it.
        if (mSpinerPopWindow.isShowing()) {
            mSpinerPopWindow.dismiss();
        } else {
            mSpinerPopWindow.setWidth(mUseCollecLayout.getWidth());
            mSpinerPopWindow.showAsDropDown(mUseCollecLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results for the avatar codes 0 to 2 are dropped, so a cancelled camera, pick or
        // crop ends the chain; other codes reach super even when not OK.
        if (resultCode != RESULT_OK && requestCode <= PHOTORESULT) return;
        switch (requestCode) {
            // The photo is at mPhotoUri rather than in data, because the camera was given
            // EXTRA_OUTPUT.
            case PHOTOHRAPH://拍照完成，开始裁剪
                if (mPhotoUri != null) {
                    cropSystem(mPhotoUri, PHOTORESULT);
                }
                break;
            // For a gallery pick the chosen image's URI arrives in data.
            case PHOTOCROP://开始裁剪
                if (data != null) {
                    cropSystem(data.getData(), PHOTORESULT);
                }
                break;
            case PHOTORESULT://裁剪完成
                // The crop wrote to mTempCropFile, so that path is uploaded rather than anything
                // in the returned intent.
                if (!GKUtils.isStringEmpty(mTempCropFile)) {
                    uploadHeadImg(mTempCropFile);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void uploadHeadImg(final String localHeadPath) {
        // One local dialog covers both the token request and the upload, and each failure path
        // turns it into a cancelable error.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleRes(R.string.dialog_user_updating);
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();

        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The upload token is read from detail.token; optString yields "" when the key is
                // absent.
                if (jsonObject != null && jsonObject.optJSONObject("detail") != null) {
                    String token = jsonObject.optJSONObject("detail").optString("token");
                    GKQiNiuUploader uploadHelper = GKQiNiuUploader.init();
                    uploadHelper.upload(localHeadPath, token, new GKQiNiuUploader.UploadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int i) {
                        }

                        @Override
                        public void onError() {
                            sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                            sweetAlertDialog.setCancelable(true);
                            sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onCancelled() {
                            sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                            sweetAlertDialog.setCancelable(true);
                            sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onCompletion(String refUrl) {
                            // Only the in-memory URL and the shown image change; the server
                            // receives the new icon on the next save, and isEditSome now reports a
                            // change.
                            mIconUrl = refUrl;
                            ImageLoader.getInstance().displayImage(refUrl, mHeadImg);
                            sweetAlertDialog.dismiss();
                        }
                    });
                } else {
                    // A reply without the token fails like a failed request.
                    sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                    sweetAlertDialog.setCancelable(true);
                    sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
            }

            @Override
            public void onFailure(VolleyError volleyError, boolean isTokenExpired) {
                sweetAlertDialog.setTitleRes(R.string.dialog_user_photo_upload_error);
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);

                if (isTokenExpired)
                    sweetAlertDialog.dismiss();
            }
        };
        // First step of the upload: fetch a token, after which onSuccess starts the file upload.
        mGKHttpApi.get(this, GKApi.GET_UPLAOD_TOKEN, "GKUserSettingPager", callback);

    }

    /**
     * 裁剪图片
     *
     * @param uri         图片路径
     * @param requestCode 请求码
     */
    public void cropSystem(Uri uri, int requestCode) {
        // Asks the system crop activity for a square 256 by 256 JPEG written to a file rather than
        // returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //由于Intent中没有传递类型，我们要制定数据类型。
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //设置宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //输出图片的宽高
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        //设置输出图片的类型
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //设置图片的接受路径
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The file name is the current time as a 14-digit yyyyMMddHHmmss stamp under the app's
        // external files img folder, whose parent folders are created if missing; two crops within
        // the same second share a name.
        mTempCropFile = Environment.getExternalStorageDirectory() + "/Android/data/com.prirotia/files/img/" + formatter.format(System
                .currentTimeMillis()) + ".jpg";
        File distFile = new File(mTempCropFile);
        if (!distFile.getParentFile().exists())
            distFile.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(distFile));
        // With return-data false and EXTRA_OUTPUT set, onActivityResult reads the crop from
        // mTempCropFile.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 改变头像
     */
    private void showChangeIconDialog() {
        // Offers gallery and camera choices, and the dialog's confirm button is labeled as cancel;
        // each choice dismisses the dialog before starting its activity.
        View headView = LayoutInflater.from(this).inflate(R.layout.gk_change_head_dialog, null);
        final SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        dialog.setTitleText(getString(R.string.setting_user_selecte_head_photo), Color.parseColor("#AEDEF4"));
        dialog.setConfirmText(getString(R.string.dialog_cancel));
        dialog.show();

        TextView galleryBtn = (TextView) headView.findViewById(R.id.from_gallery_btn);
        TextView cameraBtn = (TextView) headView.findViewById(R.id.from_camare_btn);

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //调用系统的相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, PHOTOCROP);
            }
        });

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String state = Environment.getExternalStorageState();
                // The camera path needs mounted external storage, because the shot is saved to a
                // timestamped file in its root and that URI is kept in mPhotoUri for the
                // PHOTOHRAPH result.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    //判断是否有SD卡,如果有sd卡存入sd卡在说
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
                                Locale.getDefault());
                        String photoName = "/" + formatter.format(System.currentTimeMillis()
                        ) + ".jpg";
                        File file = new File(Environment.getExternalStorageDirectory(), photoName);
                        mPhotoUri = Uri.fromFile(file);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        startActivityForResult(intent, PHOTOHRAPH);
                    } catch (Exception e) {
                        Toast.makeText(GKUserSettingPager.this, R.string.toast_no_directory, Toast
                                .LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(GKUserSettingPager.this, R.string.toast_no_sdcard, Toast
                            .LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fresh back press goes through the back text's click handler, which may prompt to save;
        // on first entry the key is consumed and nothing happens, and held-key repeats fall
        // through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (!mIsFirst)
                mBackTV.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
