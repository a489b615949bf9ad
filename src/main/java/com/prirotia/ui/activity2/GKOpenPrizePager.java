/*
 * Runs a prize draw: the close button finishes the activity and the prize button sends the draw
 * request. doPrize posts the "id" intent extra as app_id while a progress dialog is shown, and
 * showError turns that same dialog into an error dialog with a retry button. A non-null answer
 * closes the dialog, opens GKPrizeViewerPager when a "detail" object is present, and posts
 * SyncPrizeEvent on the EventBus.
 */
package com.prirotia.ui.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.events.SyncPrizeEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.material.dialog.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/** 抽奖页 */
public class GKOpenPrizePager extends BaseActivity implements View.OnClickListener {
    private View mCloseBtn;
    private View mPrizeBtn;
    /**
     * Dialog of the latest draw attempt; doPrize replaces it on every call and showError reuses
     * it, so showError relies on doPrize having run first.
     */
    private SweetAlertDialog mSweetAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_open_prize_pager);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initView();

    }

    private void initView() {
        mCloseBtn = findViewById(R.id.close_btn);
        mPrizeBtn = findViewById(R.id.prize_btn);

        mCloseBtn.setOnClickListener(this);
        mPrizeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks for which GKUtils.isViolentClick() returns true are dropped before any action.
        if (GKUtils.isViolentClick()) {
            return;
        }

        if (v == mCloseBtn) {
            finish();
        } else if (v == mPrizeBtn) {

            doPrize();
        }
    }

    private void doPrize() {
        JSONObject params = new JSONObject();
        try {
            // A JSONException here only leaves out app_id; the request is still sent.
            params.put("app_id", getIntent().getStringExtra("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSweetAlertDialog = new SweetAlertDialog(THIS);
        mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setConfirmText("抽奖中...");
        mSweetAlertDialog.show();

        GKHttpApi.getInstance().post(THIS, GKApi.GET_PRIZE_RESULT, params, "GET_PRIZE_RESULT", true,
                new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null answer is treated like a failed draw and offers a retry.
                        if (response == null) {
                            showError();
                        } else {
                            // The "detail" object is passed to the viewer as a string extra under
                            // "param_prize_info"; an answer without it opens no viewer.
                            mSweetAlertDialog.dismiss();
                            if (response.optJSONObject("detail") != null) {
                                showResult(response.optJSONObject("detail"));
                            }
                            // Posted after every non-null answer, whether or not a detail object
                            // was present.
                            EventBus.getDefault().post(new SyncPrizeEvent());
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        // When the token has expired no error dialog is shown.
                        if(!isTokenExpired){
                            showError();
                        }
                    }
                });

    }

    private void showError() {
        mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        mSweetAlertDialog.setTitleText("抽奖失败");
        mSweetAlertDialog.setCancelable(true);
        mSweetAlertDialog.showCancelButton(true);
        mSweetAlertDialog.setConfirmText("重试");
        mSweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // Retry closes this dialog and starts over with a new progress dialog and a new
                // request.
                doPrize();
            }
        });

        mSweetAlertDialog.show();
    }

    private void showResult(JSONObject result) {
        Intent it = new Intent(THIS, GKPrizeViewerPager.class);
        it.putExtra("param_prize_info", result.toString());
        startActivity(it);
    }

}
