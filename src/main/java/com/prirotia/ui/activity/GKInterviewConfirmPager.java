/*
 * Lets the user answer an interview event, given as JSON in "job_event", for the application id in
 * "job_application". Page 1 offers accept, decline and a "more" option. Decline switches to page
 * 2, where three reason buttons each send a decline, and back returns to page 1. Each answer is
 * posted to EVENT_FEEDBACK behind a progress dialog. An accepted answer opens
 * GKInterviewNotifyPager with the same event, and a declined one clears the application's unread
 * messages. Every outcome then broadcasts RefreshApplyListEvent and closes the screen.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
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

public class GKInterviewConfirmPager extends BaseActivity implements View.OnClickListener {
    private TextView mTitleText;
    private View mCloseBtn;
    private View mBackBtn;

    private View mPage1;
    private View mPage2;

    private View m01Btn;
    private View m02Btn;
    private View m03Btn;

    private TextView mTimeText;
    private TextView mContactText;
    private TextView mAdressText;

    private TextView mOkBtn;
    private TextView mCancelBtn;
    private TextView mMoreText;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Parsed event. It stays null if the extra is not valid JSON, and every method after onCreate
     * assumes it is non-null.
     */
    private JSONObject mEventInfo;
    private String mApplicationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_interview_confirm_pager);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mApplicationId = getIntent().getStringExtra("job_application");
        String eventinfo = getIntent().getStringExtra("job_event");
        try {
            mEventInfo= new JSONObject(eventinfo);
        } catch (JSONException e) {
            // A parse error is only printed; the null check below is what stops the screen.
            e.printStackTrace();
        }
        // Finishes before any view is wired, so no click handler can run against a null event.
        if(mEventInfo == null) {
            Toast.makeText(this, "获取事件信息失败！",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        mTitleText = (TextView)findViewById(R.id.pager_title);
        mCloseBtn = findViewById(R.id.btn_close);
        mBackBtn = findViewById(R.id.btn_back);

        mPage1 = findViewById(R.id.page_1);
        mPage2 = findViewById(R.id.page_2);

        m01Btn = findViewById(R.id.btn_01);
        m02Btn = findViewById(R.id.btn_02);
        m03Btn = findViewById(R.id.btn_03);

        mTimeText = (TextView) findViewById(R.id.txt_time);
        mContactText = (TextView) findViewById(R.id.txt_contact);
        mAdressText = (TextView) findViewById(R.id.txt_address);

        mOkBtn = (TextView) findViewById(R.id.btn_ok);
        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        mMoreText = (TextView) findViewById(R.id.txt_more);

        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mMoreText.setOnClickListener(this);

        m01Btn.setOnClickListener(this);
        m02Btn.setOnClickListener(this);
        m03Btn.setOnClickListener(this);
    }

    private void initData() {
        // The event's "text" value fills the placeholder in each string resource. optString gives
        // an empty string when the key is absent.
        mTitleText.setText(getString(R.string.interview_action_title, mEventInfo.optString("text")));
        mTimeText.setText(GKUtils.convertInterviewTime(mEventInfo.optString("occurrence_time")));
        mAdressText.setText(mEventInfo.optString("location"));

        mOkBtn.setText(getString(R.string.interview_action_01, mEventInfo.optString("text")));
        mCancelBtn.setText(getString(R.string.interview_action_02, mEventInfo.optString("text")));
        mMoreText.setText(getString(R.string.interview_action_03, mEventInfo.optString("text")));
    }

    @Override
    public void onClick(View v) {
        // Every button, including close and back, is ignored whenever GKUtils.isViolentClick()
        // returns true.
        if(!GKUtils.isViolentClick()) {
            // Back undoes what the cancel branch does: it restores the page 1 title and page, and
            // hides itself again.
            if(v == mBackBtn) {
                mTitleText.setText(getString(R.string.interview_action_title, mEventInfo.optString("text"))
                );
                mPage2.setVisibility(View.GONE);
                mPage1.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.GONE);
            } else if(v == m01Btn) {
                doEventFeedback(0, 0);
            } else if(v == m02Btn) {
                doEventFeedback(0, 1);
            } else if(v == m03Btn) {
                doEventFeedback(0, 2);
            } else if(v == mCloseBtn) {
                finish();
            } else if(v == mOkBtn) {
                doEventFeedback(1, 0);
            } else if(v == mCancelBtn) {
                mTitleText.setText(getString(R.string.interview_action_02, mEventInfo.optString("text")));
                mPage1.setVisibility(View.GONE);
                mPage2.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.VISIBLE);
            } else if(v == mMoreText) {
                showWaring();
            }
        }
    }

    /**
     * Shows a confirmation dialog that the back key cannot dismiss. Only the confirm button has a
     * listener here: it posts OpenIMEvent for this application and closes the screen.
     */
    private void showWaring() {
        SweetAlertDialog dialog = new SweetAlertDialog(this,
                SweetAlertDialog.NORMAL_TYPE);
        dialog.showTitle(false);
        dialog.setCancelable(false);
        dialog.showCancelButton(true);
        dialog.setCancelText("取消");
        dialog.setContentText(getString(R.string.interview_time_tips, mEventInfo.optString("text")));
        dialog.setConfirmText("确认");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // 去聊一聊
                EventBus.getDefault().post(new OpenIMEvent(mApplicationId));
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds the request body: the application id, the event "id" as whatever JSON type it holds,
     * reply_code set to type, and reply_reason only when type is 0. For example, the second reason
     * button sends application, event, reply_code 0 and reply_reason 1. type is final so the
     * callback can branch on it.
     */
    private void doEventFeedback(final int type , int reason) {
        // The dialog is kept in a field so both callbacks can dismiss it. It cannot be cancelled,
        // so it stays up until the request answers.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setContentText("反馈中，请稍后...");
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("application", mApplicationId);
        params.put("event", mEventInfo.opt("id"));
        params.put("reply_code", type);
        if(type == 0) {
            params.put("reply_reason",reason);
        }
        GKHttpApi.getInstance().post(this,
                GKApi.EVENT_FEEDBACK,
                params,
                "EVENT_FEEDBACK",
                true,
                new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        mSweetAlertDialog.dismiss();
                        // Only an accepted answer moves on to the notify screen, which receives
                        // the same event JSON string.
                        if(type == 1) {
                            Intent it = new Intent(GKInterviewConfirmPager.this, GKInterviewNotifyPager.class);
                            it.putExtra("job_event", mEventInfo.toString());
                            startActivity(it);
                            Toast.makeText(GKInterviewConfirmPager.this,
                                    "反馈成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // A declined answer clears unread messages for this application. The
                            // toast tells the user the application was withdrawn automatically.
                            GKUtils.clearUnReadMsgWithJob(mApplicationId);
                            Toast.makeText(GKInterviewConfirmPager.this,
                                    "已自动帮你撤销该申请", Toast.LENGTH_SHORT).show();
                        }
                        // The refresh is broadcast whichever answer was sent, just before the
                        // screen closes.
                        EventBus.getDefault().post(new RefreshApplyListEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        mSweetAlertDialog.dismiss();
                        Toast.makeText(GKInterviewConfirmPager.this,
                                "反馈失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        // Failure also broadcasts a refresh and closes the screen, so a retry
                        // means reopening it.
                        EventBus.getDefault().post(new RefreshApplyListEvent());
                        finish();
                    }
                });
    }
}
