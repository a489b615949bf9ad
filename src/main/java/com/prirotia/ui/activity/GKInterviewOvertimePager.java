/*
 * Sends one of two responses about an interview event to the EVENT_OVERTIME endpoint, for the
 * application and event given in "job_application" and "job_event". The first button shows a
 * one-button notice first and then sends expired_reason 0; the second sends 1 directly. On
 * success, reason 0 opens chat for the application and signals new messages, while reason 1 clears
 * its unread messages. After success or failure alike, a list refresh is broadcast and the screen
 * closes.
 */
package com.prirotia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.events.NewMsgInfoEvent;
import com.prirotia.events.OpenIMEvent;
import com.prirotia.events.RefreshApplyListEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.material.dialog.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GKInterviewOvertimePager extends BaseActivity implements View.OnClickListener {
    private TextView mStatusText;
    private View mCloseBtn;

    private TextView m01Btn;
    private TextView m02Btn;

    private SweetAlertDialog mSweetAlertDialog;
    private JSONObject mEventInfo;
    private String mApplicationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_interview_overtime_pager);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mApplicationId = getIntent().getStringExtra("job_application");
        String eventinfo = getIntent().getStringExtra("job_event");
        try {
            mEventInfo= new JSONObject(eventinfo);
        } catch (JSONException e) {
            // Only JSON parse errors are caught. The null check below then closes the screen.
            e.printStackTrace();
        }
        if(mEventInfo == null) {
            Toast.makeText(this, "获取事件信息失败！",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        mStatusText = (TextView)findViewById(R.id.pager_title);
        mCloseBtn = findViewById(R.id.btn_close);

        m01Btn = (TextView) findViewById(R.id.btn_01);
        m02Btn = (TextView) findViewById(R.id.btn_02);

        mCloseBtn.setOnClickListener(this);

        m01Btn.setOnClickListener(this);
        m02Btn.setOnClickListener(this);
    }

    private void initData() {
        // Only the first button's label is formatted with the event text; the second keeps the
        // text from its layout.
        mStatusText.setText(getString(R.string.interview_overtime_status, mEventInfo.optString("text")));
        m01Btn.setText(getString(R.string.interview_overtime_01, mEventInfo.optString("text")));
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever isViolentClick() returns true, and this includes close.
        if(!GKUtils.isViolentClick()) {
            if(v == m01Btn) {
                showWaring();
            } else if(v == m02Btn) {
                doEventFeedback(1);
            } else if(v == mCloseBtn) {
                finish();
            }
        }
    }

    /**
     * Notice with only a confirm button, which the back key cannot dismiss. The user cannot back
     * out, and confirming always sends reason 0.
     */
    private void showWaring() {
        SweetAlertDialog dialog = new SweetAlertDialog(this,
                SweetAlertDialog.NORMAL_TYPE);
        dialog.showTitle(false);
        dialog.setCancelable(false);
        dialog.showCancelButton(false);
        dialog.setContentText(getString(R.string.interview_notify, mEventInfo.optString("text")));
        dialog.setConfirmText("好");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The notice is dismissed before the progress dialog opens, so the two dialogs do
                // not stack.
                sweetAlertDialog.dismiss();
                doEventFeedback(0);
            }
        });
        dialog.show();
    }

    /**
     * reason is final so the callback can choose the follow-up. For example, the second button
     * posts application, event and expired_reason 1. There is no reply_code here, unlike the
     * confirm screen.
     */
    private void doEventFeedback(final int reason) {
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.setContentText("反馈中，请稍后...");
        mSweetAlertDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("application", mApplicationId);
        params.put("event", mEventInfo.opt("id"));
        params.put("expired_reason", reason);
        GKHttpApi.getInstance().post(this,
                GKApi.EVENT_OVERTIME,
                params,
                "EVENT_OVERTIME",
                true,
                new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        mSweetAlertDialog.dismiss();
                        // Reason 0 posts OpenIMEvent and then NewMsgInfoEvent, with no toast.
                        // Reason 1 clears the application's unread messages and shows a success
                        // toast.
                        if(reason == 0) {
                            EventBus.getDefault().post(new OpenIMEvent(mApplicationId));
                            EventBus.getDefault().post(new NewMsgInfoEvent());
                        } else {
                            GKUtils.clearUnReadMsgWithJob(mApplicationId);
                            Toast.makeText(GKInterviewOvertimePager.this,
                                    "反馈成功", Toast.LENGTH_SHORT).show();
                        }
                        EventBus.getDefault().post(new RefreshApplyListEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        mSweetAlertDialog.dismiss();
                        Toast.makeText(GKInterviewOvertimePager.this,
                                "反馈失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        // Failure still refreshes and closes, so this screen offers no retry.
                        EventBus.getDefault().post(new RefreshApplyListEvent());
                        finish();
                    }
                });
    }

}
