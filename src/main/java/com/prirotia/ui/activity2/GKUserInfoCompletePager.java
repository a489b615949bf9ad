/*
 * Asks the user only about the job requirements they were found not to meet, then saves the
 * answers to their profile. The PARAM_NEED_MATCHES map decides which of three yes/no radio groups
 * are shown, by keywords in each item's name, and later which profile fields are sent, by each
 * item's key. A successful PUT hands the response to LoginTools, posts a SyncJobEvent carrying the
 * apply flag, the job id and the profile that was sent, and closes the screen. A failed PUT turns
 * the progress dialog into a prompt whose retry button runs the whole save again.
 */
package com.prirotia.ui.activity2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.entity.RequireItem;
import com.prirotia.events.SyncJobEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.LoginTools;
import com.gikoo5lib.material.dialog.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息补全提示
 */
public class GKUserInfoCompletePager extends BaseActivity implements View.OnClickListener {

    /* 传入参数 */
    public static final String PARAM_IS_APPLY = "param_is_apply";
    /**
     * Read with a default of -1 when the caller passes no job id, and forwarded unchanged in
     * SyncJobEvent.
     */
    public static final String PARAM_JOB_ID = "select_job_id";
    public static final String PARAM_NEED_MATCHES = "param_need_matches";

    private View mDriverCertLayout, mHealthyCertLayout, mLocalResidenceLayout;
    private RadioGroup mDriverCert, mHealthyCert, mLocalResidence;
    private final int[] SELECT_ITEM = new int[] {R.id.item_2, R.id.item_1};

    private TextView mOkBtn;
    private View mCancelBtn;

    /**
     * From the PARAM_NEED_MATCHES extra, empty without it; only its values are read.
     */
    private Map<String, RequireItem> mNotMatches;


    /**
     * Read from PARAM_IS_APPLY and passed through unchanged into SyncJobEvent.
     */
    private boolean isApply = false;
    private int mJobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_user_info_complete_pager);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isApply = getIntent().getBooleanExtra(PARAM_IS_APPLY, false);
        mJobId = getIntent().getIntExtra(PARAM_JOB_ID, -1);

        initView();
        initData();
    }

    private void initView() {
        mOkBtn = (TextView) findViewById(R.id.btn_ok);
        mCancelBtn = findViewById(R.id.btn_cancel);

        mLocalResidenceLayout = findViewById(R.id.local_residence_layout);
        mLocalResidence = (RadioGroup) findViewById(R.id.local_residence);

        mHealthyCertLayout = findViewById(R.id.healthy_cert_layout);
        mHealthyCert = (RadioGroup) findViewById(R.id.healthy_cert);

        mDriverCertLayout = findViewById(R.id.driver_cert_layout);
        mDriverCert = (RadioGroup) findViewById(R.id.driver_cert);

        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    private void initData() {
        // All three groups start hidden, and only matching requirements reveal one, so an empty
        // map shows no questions.
        mLocalResidenceLayout.setVisibility(View.GONE);
        mHealthyCertLayout.setVisibility(View.GONE);
        mDriverCertLayout.setVisibility(View.GONE);
        // A missing extra is replaced by an empty map, so saveUserInfoData can iterate without
        // checking for null.
        mNotMatches = (Map<String, RequireItem>) getIntent().getSerializableExtra(PARAM_NEED_MATCHES);
        if (mNotMatches == null) {
            mNotMatches = new HashMap<>();
        }

        if (mNotMatches != null && !mNotMatches.isEmpty()) {
            Collection<RequireItem> values = mNotMatches.values();
            for (RequireItem item : values) {

                // Names are tested by substring in this order, so a name containing both 户口 and 驾驶
                // reveals only the residence group.
                if (item.name.contains("户口")) {
                    mLocalResidenceLayout.setVisibility(View.VISIBLE);
                } else if (item.name.contains("健康证")) {
                    mHealthyCertLayout.setVisibility(View.VISIBLE);
                } else if (item.name.contains("驾驶")) {
                    mDriverCertLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        if(GKUtils.isViolentClick()) {
            return;
        }


        if (v == mOkBtn) {
            saveUserInfoData();
        } else if (v == mCancelBtn) {
            finish();
        }
    }

    private void saveUserInfoData() {
        Map<String, Object> params = new HashMap<>();
        final JSONObject profile = new JSONObject();
        // Only keys present in mNotMatches are written, so the request carries just the fields
        // that were asked about.
        Collection<RequireItem> values = mNotMatches.values();

        for (RequireItem item : values) {
            try {
                if (item.key.equals("has_local_residence")) {
                    // R.id.item_1 maps to 1, while R.id.item_2 or no selection
                    // (getCheckedRadioButtonId gives -1) maps to 0, so a group left untouched is
                    // saved as 0.
                    profile.put("has_local_residence", mLocalResidence.getCheckedRadioButtonId() == R.id.item_1 ? 1 : 0);
                } else if (item.key.equals("has_healthy_cert")) {
                    profile.put("has_healthy_cert", mHealthyCert.getCheckedRadioButtonId() == R.id.item_1 ? 1 : 0);
                } else if (item.key.equals("has_driver_cert")) {
                    profile.put("has_driver_cert", mDriverCert.getCheckedRadioButtonId() == R.id.item_1 ? 1 : 0);
                }
            } catch (Exception e) {
                // A failure on one item is logged and the loop goes on with the remaining items.
                e.printStackTrace();
            }
        }
        params.put("profile", profile);

        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleRes(R.string.dialog_progress);
        // Made non-cancelable so the back key cannot dismiss the progress dialog while the request
        // is in flight.
        dialog.setCancelable(false);
        dialog.show();

        GKHttpApi.getInstance().put(THIS, GKApi.PUT_USER_INFO, params, "PUT_USER_INFO", true, new OnJsonHttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    // A null response turns the same progress dialog into an error dialog in
                    // place, with the cancel button hidden and back-key dismissal allowed again.
                    dialog.setTitleRes(R.string.dialog_user_save_error);
                    dialog.setCancelable(true);
                    dialog.showCancelButton(false);
                    dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);

                } else {
                    dialog.dismiss();
                    // Runs before the event is posted and the screen finishes, so any stored user
                    // data it updates is in place when subscribers react.
                    LoginTools.saveUserInfoOnLoginSuccessed(response, true);
                    // The same profile object that was sent goes into the event, so subscribers
                    // see exactly the values that were saved.
                    EventBus.getDefault().post(new SyncJobEvent(isApply, mJobId, profile));
                    finish();
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // Other failures change the dialog in place into a prompt with cancel and retry
                // buttons.
                if (!isTokenExpired) {
                    dialog.setTitleRes(R.string.dialog_user_save_error);
                    dialog.setCancelable(true);
                    dialog.setCancelRes(R.string.dialog_cancel);
                    dialog.setConfirmRes(R.string.dialog_retry);
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            // The old dialog is dismissed first because saveUserInfoData shows a
                            // fresh progress dialog and rebuilds profile from the radio buttons as
                            // they are now.
                            sweetAlertDialog.dismiss();
                            saveUserInfoData();
                        }
                    });

                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Cancelling gives up the save and closes the screen without posting
                            // any SyncJobEvent.
                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        });

    }
}
