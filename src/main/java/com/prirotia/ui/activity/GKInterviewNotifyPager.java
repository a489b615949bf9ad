/*
 * Shows the details of an interview event from the JSON in "job_event": title, time, a contact
 * line and the location. If the extra is not valid JSON, the screen shows a toast and closes
 * before any view is set up. The route button opens GKRouteMapPager with the event's location
 * under "interview_address"; close just finishes.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GKInterviewNotifyPager extends BaseActivity implements View.OnClickListener {
    private TextView mTitleText;
    private View mCloseBtn;

    private TextView mTimeText;
    private TextView mContactText;
    private TextView mAdressText;

    private View mRouteBtn;
    private JSONObject mEventInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_interview_notify_pager);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        String eventinfo = getIntent().getStringExtra("job_event");
        try {
            mEventInfo= new JSONObject(eventinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Guards initView and initData, since both of them read fields set from mEventInfo.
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
        mRouteBtn = findViewById(R.id.btn_route);

        mTimeText = (TextView) findViewById(R.id.txt_time);
        mContactText = (TextView) findViewById(R.id.txt_contact);
        mAdressText = (TextView) findViewById(R.id.txt_address);

        mCloseBtn.setOnClickListener(this);
        mRouteBtn.setOnClickListener(this);
    }

    private void initData() {
        mTitleText.setText(getString(R.string.interview_action_title, mEventInfo.optString("text")));
        mTimeText.setText(GKUtils.convertInterviewTime(mEventInfo.optString("occurrence_time")));

        // The contact string resource takes two values: the event text and its "contacts" field.
        // Each is empty when absent.
        mContactText.setText(getString(R.string.interview_contact,
                mEventInfo.optString("text"), mEventInfo.optString("contacts"))
        );
        mAdressText.setText(mEventInfo.optString("location"));
    }

    @Override
    public void onClick(View v) {
        if(v == mCloseBtn) {
            finish();
        } else if(v == mRouteBtn) {
            Intent intent = new Intent(this, GKRouteMapPager.class);
            // optString never returns null, so a missing location is passed on as an empty string.
            intent.putExtra("interview_address", mEventInfo.optString("location"));
            startActivity(intent);
        }
    }
}
