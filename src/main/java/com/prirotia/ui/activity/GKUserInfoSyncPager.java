/*
 * Collects a job seeker's profile: name, gender, birthday, education, job type, user type and
 * years of experience. The form is prefilled from GKPreferences and then sent to the server with
 * PUT. onCreate runs initView, initData and showUserInfo in that order, because the prefill needs
 * both the views and the adapters. Most selections live in the widgets themselves. The exceptions
 * are education, held in EducationAdapter's selected index, and experience, held in mWorkYear,
 * which the grid and wheel listeners update. Submit validates the form, then sends it. On success
 * it saves the response, updates the IM nickname and opens the main activity.
 */
package com.prirotia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.im.utils.IMHelper;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.LoginTools;
import com.prirotia.utils.StringUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.widget.wheelview.OnWheelChangedListener;
import com.gikoo5lib.widget.wheelview.WheelAdapter;
import com.gikoo5lib.widget.wheelview.WheelView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求职者信息收集页面
 */
public class GKUserInfoSyncPager extends BaseActivity implements AdapterView.OnItemClickListener,
        OnWheelChangedListener, View.OnClickListener {

    /*用户信息填写*/
    private EditText mUserName;
    private RadioGroup mUserGender, mUserType, mWorkType;
    private DatePicker mUserBirthDay;
    private GridView mEducationGrid;
    private EducationAdapter mEducationAdapter;
    private WheelAdapter mWheelAdapter;
    private WheelView mExperienceView;
    /*提交*/
    private View mSubmitBtn;

    /*学历*/
    private List<String> mEducationList;

    /*工作经验*/
    private List<String> mExperienceList;

    /**
     * Each array maps an index to a radio button id, and that index is the value stored in
     * preferences and sent to the server. For example, WORK_TYPE index 1 is work_type_part.
     */
    private final int[] USER_GENDER = new int[]{R.id.gender_male, R.id.gender_female};
    private final int[] WORK_TYPE = new int[]{R.id.work_type_full, R.id.work_type_part, R.id.work_type_all};
    private final int[] USER_TYPE = new int[]{R.id.type_student, R.id.type_worker, R.id.type_retiree};

    /*工作年限*/
    private int mWorkYear = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_user_info_sync_pager);
        initView();
        initData();
        showUserInfo();
    }

    private void initView() {
        mUserName = (EditText) findViewById(R.id.user_name);
        //5-20
        StringUtils.lengthFilter(THIS, mUserName, 5, 20, getString(R.string.user_name_over_length));

        mUserName.addTextChangedListener(new TextWatcher() {
            // Holds the last name that passed isNameString, starting as empty text.
            private CharSequence mTempText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (!TextUtils.isEmpty(content)) {
                    // Rejected text gets an error chosen by isZhAndENString, then is replaced with
                    // the last accepted text, and the cursor moves to the end. The setText
                    // re-enters this watcher with either empty text, which is skipped, or text
                    // that passed before.
                    if (!StringUtils.isNameString(content)) {
                        //仅中文或者中英文混合
                        if (StringUtils.isZhAndENString(content)) {
                            mUserName.setError(Html.fromHtml(getString(R.string.user_name_mixed)));
                        } else {
                            mUserName.setError(Html.fromHtml(getString(R.string.user_name_special)));
                        }
                        mUserName.setText(mTempText);
                        mUserName.setSelection(mTempText.length());
                    } else {
                        mTempText = content;
                    }
                }
            }
        });
        mUserGender = (RadioGroup) findViewById(R.id.user_gender);
        mUserBirthDay = (DatePicker) findViewById(R.id.user_birthday);
        mEducationGrid = (GridView) findViewById(R.id.education_grid);
        mEducationGrid.setOnItemClickListener(this);
        mWorkType = (RadioGroup) findViewById(R.id.work_type);
        mUserType = (RadioGroup) findViewById(R.id.user_type);
        mExperienceView = (WheelView) findViewById(R.id.experience_view);
        mExperienceView.addChangingListener(this);
        mSubmitBtn = findViewById(R.id.btn_complete);
        mSubmitBtn.setOnClickListener(this);
    }

    private void initData() {
        mEducationList = Arrays.asList(getResources().getStringArray(R.array.user_college));
        mEducationAdapter = new EducationAdapter(this, mEducationList, R.layout.layout_user_info_select_item);
        mEducationGrid.setAdapter(mEducationAdapter);

        mExperienceList = Arrays.asList(getResources().getStringArray(R.array.work_year));
        mWheelAdapter = new ExperienceAdapter(mExperienceList);
        mExperienceView.setAdapter(mWheelAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is kept in the adapter, and its notifyDataSetChanged redraws the
        // highlighted cell.
        mEducationAdapter.select(position);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // mWorkYear stores the wheel's item index and is sent as working_year. It stays 0 until a
        // change event arrives.
        mWorkYear = newValue;
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by GKUtils.isViolentClick are dropped before any check runs.
        if (GKUtils.isViolentClick()) {
            return;
        }
        if (v == mSubmitBtn) {
            if (checkUserInfo()) {
                submitUserInfo();
            }
        }
    }

    /**
     * 展示用户信息
     */
    private void showUserInfo() {
        // Any exception, such as a non-numeric stored value or an index outside an id array, stops
        // the rest of the prefill. The remaining widgets then keep their layout defaults.
        try {
            String realName = GKPreferences.getString("real_name", null);
            mUserName.setText(realName);
            String genderPre = GKPreferences.getString("gender", "1");
            // The stored gender string is used as an index, with "0" meaning male and "1" meaning
            // female. The default "1" therefore checks female.
            mUserGender.check(USER_GENDER[Integer.parseInt(genderPre)]);

            String birthdayPre = GKPreferences.getString("birthday", "");
            int year, month, day;
            // This expects "yyyy-MM-dd". For example, "1995-07-23" gives year 1995, month 6
            // (DatePicker months are zero-based) and day 23. Any other length falls back to 1
            // January 1990.
            if (!TextUtils.isEmpty(birthdayPre) && birthdayPre.length() == 10) {
                year = Integer.parseInt(birthdayPre.substring(0, 4));
                month = Integer.parseInt(birthdayPre.substring(5, 7)) - 1;
                day = Integer.parseInt(birthdayPre.substring(8, 10));
            } else {
                year = 1990;
                month = 0;
                day = 1;
            }
            // The deprecated Date constructor counts years from 1900, so this lower bound is 1
            // January 1940 in local time, and the upper bound is now.
            mUserBirthDay.setMinDate(new Date(40, 0, 1).getTime());
            mUserBirthDay.setMaxDate(new Date().getTime());
            mUserBirthDay.init(year, month, day, null);
            String education = GKPreferences.getString("education", "");
            if (!TextUtils.isEmpty(education)) {
                // Education is stored as a string holding the grid index.
                mEducationAdapter.select(Integer.parseInt(education));
            }
            // A value of -1 means unset. Otherwise the value indexes WORK_TYPE, and the user type
            // below is handled the same way with USER_TYPE.
            int workType = GKPreferences.getInt("expected_job_type", -1);
            if (workType != -1) {
                mWorkType.check(WORK_TYPE[workType]);
            }
            int userType = GKPreferences.getInt("gk_user_type", -1);
            if (userType > -1) {
                mUserType.check(USER_TYPE[userType]);
            }
            int workYear = GKPreferences.getInt("working_year", 0);
            // The stored working_year is used directly as the wheel item index.
            mExperienceView.setCurrentItem(workYear);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查用户信息
     */
    private boolean checkUserInfo() {
        // The fields are checked in order, and the first missing one shows the toast and fails the
        // check. Gender, birthday and experience are not checked here.
        boolean check = false;
        String name = mUserName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showTips();
        } else if (mEducationAdapter.getSelectedItem() < 0) {
            showTips();
        } else if (mWorkType.getCheckedRadioButtonId() == -1) {
            showTips();
        } else if (mUserType.getCheckedRadioButtonId() == -1) {
            showTips();
        } else {
            check = true;
        }
        return check;
    }

    /**
     * 展示提示
     */
    private void showTips() {
        Toast.makeText(this, "为了快速帮您找到合适的岗位，请您提供完整的信息哦！", Toast.LENGTH_SHORT).show();
    }


    /*提交用户信息*/
    private void submitUserInfo() {
        // The dialog cannot be cancelled while the request runs. The callbacks either dismiss it
        // or turn it into a cancelable error dialog.
        final SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setTitleRes(R.string.dialog_user_saving);
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.show();

        JSONObject params = new JSONObject();
        try {
            String nickname = mUserName.getText().toString().trim();
            params.put("real_name", nickname);

            int genderId = mUserGender.getCheckedRadioButtonId();
            // Gender is sent as 0 only when the male button is checked. Any other state sends 1.
            if (USER_GENDER[0] == genderId) {
                params.put("gender", 0);
            } else {
                params.put("gender", 1);
            }

            // DatePicker months are zero-based, hence the +1. For example, year 1995, month 6, day
            // 23 becomes "1995-07-23", the same format showUserInfo parses.
            String birthday = String.format("%04d-%02d-%02d",
                    mUserBirthDay.getYear(),mUserBirthDay.getMonth() + 1,mUserBirthDay.getDayOfMonth());
            params.put("birthday", birthday);

            // This loop turns the checked id back into its array index, defaulting to 0 when
            // nothing matches. The user type loop below does the same.
            int workType = 0;
            for (int i = 0; i < WORK_TYPE.length; i++) {
                if (WORK_TYPE[i] == mWorkType.getCheckedRadioButtonId()) {
                    workType = i;
                    break;
                }
            }
            params.put("expected_job_type", workType);

            int userType = 0;
            for (int i = 0; i < USER_TYPE.length; i++) {
                if (USER_TYPE[i] == mUserType.getCheckedRadioButtonId()) {
                    userType = i;
                    break;
                }
            }
            params.put("user_type", userType);

            // Education and working_year are nested under "profile", while the other fields are
            // top-level keys.
            JSONObject profile = new JSONObject();
            profile.put("education", mEducationAdapter.getSelectedItem());
            profile.put("working_year", mWorkYear);
            params.put("profile", profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("submitUserInfo", "" + params);

        GKHttpApi.getInstance().put(this, GKApi.PUT_USER_INFO, params, "PUT_USER_INFO",
                true, new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null response is treated as a failure and turns the dialog into a
                        // cancelable error.
                        if (response == null) {
                            mSweetAlertDialog.setTitleRes(R.string.dialog_user_save_error);
                            mSweetAlertDialog.setCancelable(true);
                            mSweetAlertDialog.showCancelButton(false);
                            mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        } else {
                            Log.e("response", "" + response);
                            // The response is saved first, so the real_name read next comes from
                            // the fresh data.
                            LoginTools.saveUserInfoOnLoginSuccessed(response, true);
                            String mNickname = GKPreferences.getString("real_name", null);
                            IMHelper.getInstance().setCurrentUserNickName(mNickname);
                            mSweetAlertDialog.dismiss();
                            startActivity(new Intent(GKUserInfoSyncPager.this, com.prirotia.ui.main.GKMainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        mSweetAlertDialog.setTitleRes(R.string.dialog_user_save_error);
                        mSweetAlertDialog.setCancelable(true);
                        mSweetAlertDialog.showCancelButton(false);
                        mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        // When the token has expired, the error dialog is dismissed instead of
                        // being left on screen.
                        if (isTokenExpired) {
                            mSweetAlertDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Highlights one education cell, with -1 meaning no selection, which checkUserInfo treats as
     * missing. A later select replaces the earlier one.
     */
    private class EducationAdapter extends CommonAdapter<String> {

        private int mSelectedIndex = -1;

        public EducationAdapter(Context context, List<String> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        public void select(int position) {
            this.mSelectedIndex = position;
            notifyDataSetChanged();
        }

        public int getSelectedItem() {
            return mSelectedIndex;
        }

        @Override
        public void convert(CommonViewHolder holder, int position, String edu) {
            TextView textView = (TextView) holder.getView(R.id.item_label);
            // Both branches set a background, so a recycled cell never keeps a stale highlight.
            if (position == mSelectedIndex) {
                textView.setBackgroundResource(R.drawable.userinfo_sync_item_bg_selected);
            } else {
                textView.setBackgroundResource(R.drawable.userinfo_sync_item_bg);
            }
            textView.setText(edu);
        }
    }

    /**
     * Supplies the experience labels to the wheel. getMaximumLength reports 0.
     */
    private class ExperienceAdapter implements WheelAdapter {

        private List<String> mDataList;

        public ExperienceAdapter(List<String> mDataList) {
            this.mDataList = mDataList;
        }

        @Override
        public int getItemsCount() {
            // A null list reports zero items, but getItem does not guard against null.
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
}
