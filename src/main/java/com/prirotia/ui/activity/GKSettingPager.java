/*
 * Settings screen where the user turns location use and two kinds of push notification on or off,
 * picks a city for new-job notices, sees the app version and logs out. initViews fills the
 * switches and city from GKPreferences and then copies them into the mIs* and mCityChange fields.
 * onClick compares the screen against those copies and sends a PUT only when something differs. On
 * the very first open the stored values are replaced by the server's, through getUserSettingInfo
 * and setSettingInfo. The city comes back from GKSelectCityPager through onActivityResult, and the
 * location switch writes its preference at once instead of waiting for save.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.entity.SelectItem;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.widget.UISwitchButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKSettingPager extends BaseActivity implements View.OnClickListener {

    /**
     * Used both to launch the city picker and to recognise its result in onActivityResult.
     */
    public static final int CITY_REQUEST_CODE = 101;

    private TextView mCloseTV;
    private RelativeLayout mAdressLayout;
    private TextView mSaveTv;
    private TextView mCityTv;
    private RelativeLayout mLoginOutLayout;
    private UISwitchButton mNoticeAllSwich;
    private LinearLayout mNewJobNoticeLayout;
    private LinearLayout mNoticeAllLayout;
    private UISwitchButton mNewJobSwich;
    private UISwitchButton mLBSSwitchBtn;
    private TextView mVersonCodeTv;

    private GKHttpApi mGKHttpApi;

    // 记录按钮作状态
    private boolean mIsNoticeAll;
    private boolean mIsNewJob;
    private boolean mIsOpenLBS;
    /**
     * mCity is the city label on screen and mCityID its id. The id starts as the default city's
     * and is replaced by the stored id, a picker result or the server response.
     */
    private String mCity;
    private String mCityID = SelectItem.DEFAULT_CITY.getId();
    /**
     * City label as it was after the last load, compared with mCity on save to detect a city
     * change.
     */
    private String mCityChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // Set before initViews so mCity is never null when no city is stored, because onClick
        // calls equals on it.
        mCity = SelectItem.DEFAULT_CITY.getLabel();
        initViews();
    }

    private void initViews() {
        mGKHttpApi = GKHttpApi.getInstance();
        mCloseTV = (TextView) findViewById(R.id.setting_cancel_tv);
        mCloseTV.setOnClickListener(this);

        mLoginOutLayout = (RelativeLayout) findViewById(R.id.setting_login_out_layout);
        mLoginOutLayout.setOnClickListener(this);

        mNewJobNoticeLayout = (LinearLayout)findViewById(R.id.notice_setting_layout);

        mNoticeAllLayout = (LinearLayout)findViewById(R.id.notice_all_layout);

        mAdressLayout = (RelativeLayout) findViewById(R.id.notice_adress_layout);
        mAdressLayout.setOnClickListener(this);

        mLBSSwitchBtn = (UISwitchButton) findViewById(R.id.setting_lbs_switch);
        // Location use counts as enabled when no value has been stored yet.
        mLBSSwitchBtn.setChecked(GKPreferences.getBoolean("is_lbs_enable", true));
        mLBSSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean bChecked) {
                // Turning on is stored at once, but turning off needs confirmation. Cancelling
                // sets the switch back on, which runs this listener again with true and stores
                // true.
                if (bChecked) {
                    GKPreferences.putBoolean("is_lbs_enable", bChecked);
                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(GKSettingPager.this, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleRes(R.string.close_lbs_title);
                    dialog.setContentRes(R.string.close_lbs_message);
                    dialog.setConfirmRes(R.string.close_lbs_confirm);
                    dialog.setCancelRes(R.string.close_lbs_cancel);
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            // Only the confirm button stores the disabled state.
                            GKPreferences.putBoolean("is_lbs_enable", false);
                        }
                    });
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            mLBSSwitchBtn.setChecked(true);
                        }
                    });
                    dialog.show();
                }
            }
        });
        mNoticeAllSwich = (UISwitchButton) findViewById(R.id.setting_noticeall_switch);
        // The listener is registered before setChecked below, so applying the stored value can
        // also set the layout's visibility.
        mNoticeAllSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean bChecked) {
                if (bChecked) {
                    mNoticeAllLayout.setVisibility(View.VISIBLE);
                } else {
                    mNoticeAllLayout.setVisibility(View.GONE);
                }
            }
        });
        mNoticeAllSwich.setChecked(GKPreferences.getBoolean("can_push", true));
        mNewJobSwich = (UISwitchButton) findViewById(R.id.new_job_push_switch);
        mNewJobSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean bChecked) {
                if (bChecked) {
                    mNewJobNoticeLayout.setVisibility(View.VISIBLE);
                } else {
                    mNewJobNoticeLayout.setVisibility(View.GONE);
                }
            }
        });
        mNewJobSwich.setChecked(GKPreferences.getBoolean("can_new_job_push", true));
        mCityTv = (TextView) findViewById(R.id.notice_city_tv);
        mSaveTv = (TextView) findViewById(R.id.setting_save_tv);
        mSaveTv.setOnClickListener(this);
        // A stored city replaces the default label and id only when it is non-empty, so an empty
        // string keeps the defaults.
        String city = GKPreferences.getString("new_job_city", "");
        if (!GKUtils.isStringEmpty(city)) {
            mCityTv.setText(city);
            mCity = city;
        }
        String cityid = GKPreferences.getString("new_job_city_id", "");
        if (!GKUtils.isStringEmpty(cityid)) {
            mCityID = cityid;
        }
        mVersonCodeTv = (TextView) findViewById(R.id.setting_verson_tv);
        // If the package lookup fails, info stays null and the fallback text is shown. With a
        // versionName of 2.3 the text becomes " V2.3".
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = " V1.0.0";
        if (info != null) {
            version = " V" + info.versionName;
        }
        mVersonCodeTv.setText(getString(R.string.setting_verson_code, version));

        // Taken after every switch holds its stored value, so the save check compares against what
        // was loaded.
        mIsNoticeAll = mNoticeAllSwich.isChecked();
        mIsNewJob = mNewJobSwich.isChecked();
        mIsOpenLBS = mLBSSwitchBtn.isChecked();
        mCityChange = mCity;
        
        // The flag is cleared only after a successful non-null response in getUserSettingInfo, so
        // a failed load is tried again on the next open.
        if (GKPreferences.getBoolean("is_firsh_open_setting", true)) {
            getUserSettingInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that GKUtils.isViolentClick rejects are ignored entirely.
        if (GKUtils.isViolentClick()) {
            return;
        }
        if (v == mCloseTV) {
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
        } else if (v == mAdressLayout) {
            Intent selectCity = new Intent(this, GKSelectCityPager.class);
            startActivityForResult(selectCity, CITY_REQUEST_CODE);
        } else if (v == mLoginOutLayout) {
            showLogoutDialog();
        } else if (v == mSaveTv) {
            // A request is sent only when a switch or the city label differs from its copy. For
            // example, turning new-job notices off and on again leaves mIsNewJob equal, and the
            // screen just closes.
            if (mIsNoticeAll != mNoticeAllSwich.isChecked()
                || mIsNewJob != mNewJobSwich.isChecked()
                    || mIsOpenLBS != mLBSSwitchBtn.isChecked()
                || !mCityChange.equals(mCity)) {
                saveUserInfo();
            } else {
                finish();
                overridePendingTransition(0, R.anim.translate_bottom_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so backing out of the picker keeps the current city. The
        // picker must return a SelectItem under "selected_item".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CITY_REQUEST_CODE:
                    SelectItem mCityData = (SelectItem) data.getSerializableExtra("selected_item");
                    // Only the fields and label change here. The preferences are written after a
                    // save succeeds.
                    mCityTv.setText(mCityData.getLabel());
                    mCity = mCityData.getLabel();
                    mCityID = mCityData.getId();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The first back event closes the screen with the slide-down animation. Repeat events from
        // a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.translate_bottom_out);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void saveUserInfo() {
        // A progress dialog stays up while the request runs. On success it becomes a success
        // dialog, and the preferences are written and the screen closed only when the user taps
        // its confirm button.
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleRes(R.string.dialog_progress);
        dialog.show();
        Map<String , Object> params = new HashMap<String, Object>();
        params.put("notification_setting_enable", mNoticeAllSwich.isChecked());
        params.put("new_job_notification_enable", mNewJobSwich.isChecked());
        JSONArray jsonArray = new JSONArray();
        // The server takes a list of cities, but only the one selected id is sent.
        jsonArray.put(mCityID);
        params.put("city_list", jsonArray);
        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.setTitleRes(R.string.setting_dialog_save_success);
                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();

                        GKPreferences.putBoolean("can_push", mNoticeAllSwich.isChecked());
                        GKPreferences.putBoolean("can_new_job_push", mNewJobSwich.isChecked());
                        GKPreferences.putString("new_job_city", mCity);
                        GKPreferences.putString("new_job_city_id", mCityID);
                        finish();
                        overridePendingTransition(0, R.anim.translate_bottom_out);
                    }
                });
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // On failure the same dialog turns into a warning and nothing is stored. When the
                // token has expired the dialog is closed instead.
                dialog.setTitleRes(R.string.setting_dialog_save_fail);
                dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);

                if (isTokenExpired) {
                    dialog.dismiss();
                }
            }
        };
        mGKHttpApi.put(this, GKApi.PUT_SET_INFO, params, "GKUserSettingPager", true, callback);
    }

    private void getUserSettingInfo() {

        // Reads the settings with a GET on the same endpoint constant that saveUserInfo uses for
        // its PUT.
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleRes(R.string.dialog_progress);
        dialog.show();

        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The progress dialog is dismissed first. On a null response it is shown again as
                // a load-failure warning and the first-open flag is kept.
                dialog.dismiss();
                if (response == null) {
                    dialog.setTitleRes(R.string.setting_dialog_load_fail);
                    dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    dialog.show();
                } else {
                    GKPreferences.putBoolean("is_firsh_open_setting", false);
                    setSettingInfo(response);
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                dialog.setTitleRes(R.string.setting_dialog_load_fail);
                dialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                if (isTokenExpired) {
                    dialog.dismiss();
                }
            }
        };
        mGKHttpApi.get(this, GKApi.PUT_SET_INFO, "getSettingInfo", callback);
    }

    /**
     * optBoolean gives false for a missing key, so an absent flag is stored as off. The switches
     * are then read back from the preferences.
     */
    private void setSettingInfo(JSONObject response) {
        try {
            GKPreferences.putBoolean("can_push",
                    response.optBoolean("notification_setting_enable"));

            GKPreferences.putBoolean("can_new_job_push",
                    response.optBoolean("new_job_notification_enable"));
            mNoticeAllSwich.setChecked(GKPreferences.getBoolean("can_push", true));
            mNewJobSwich.setChecked(GKPreferences.getBoolean("can_new_job_push", true));
            JSONArray jsonArray = response.optJSONArray("city_list");
            // The city is replaced only when city_list has at least one entry. Otherwise the
            // current mCity and mCityID are stored as they are.
            if (jsonArray != null && jsonArray.length() > 0) {
                // If the first entry is not an object, the exception is caught below and logged,
                // and the two notification preferences already written stay written.
                JSONObject cityObject = jsonArray.getJSONObject(0);
                mCity = cityObject.optString("name");
                mCityID = cityObject.optString("id");
            }
            GKPreferences.putString("new_job_city", mCity);
            GKPreferences.putString("new_job_city_id", mCityID);
            // The copies are refreshed so that a save compares against the server values.
            // mIsOpenLBS is left alone because location is not part of the response.
            mIsNoticeAll = mNoticeAllSwich.isChecked();
            mIsNewJob = mNewJobSwich.isChecked();
            mCityChange = mCity;
            mCityTv.setText(mCity);
        } catch (Exception e) {
            Log.e("Exception", "setSettingInfo", e);
        }
    }

    /**
     * Confirming turns this same dialog into a progress dialog that cannot be cancelled while
     * loginOut runs.
     */
    private void showLogoutDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(this);
        dialog.setTitleText(getString(R.string.login_out_msg));
        dialog.setCancelRes(R.string.dialog_cancel);
        dialog.showCancelButton(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.showCancelButton(false);
                dialog.setCancelable(false);
                dialog.setTitleRes(R.string.dialog_progress);
                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                loginOut(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Sends a POST with no parameters. On success it dismisses the dialog, hands over to
     * skipToLoginPager and finishes this screen.
     */
    private void loginOut(final SweetAlertDialog dialog) {
        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismissWithAnimation();

                skipToLoginPager();
                finish();
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // On failure the dialog can be cancelled again and shows an error. When the token
                // has expired it is closed instead.
                dialog.setCancelable(true);
                dialog.setTitleRes(R.string.setting_dialog_logout_fail);
                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                if (isTokenExpired) {
                    dialog.dismiss();
                }
            }
        };
        mGKHttpApi.post(this, GKApi.POST_LOGOUT, new HashMap<String, Object>(), "loginOut", true, callback);
    }

    /**
     * Delegates to the same GKUtils routine used after token expiry.
     */
    private void skipToLoginPager() {
        GKUtils.showAlertAfterTokenExpired(this);
    }
}
