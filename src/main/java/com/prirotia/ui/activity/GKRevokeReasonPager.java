/*
 * Lets the user pick one of three reasons and passes that choice as a feedback event over EventBus
 * before closing. The ACTION_TYPE extra chooses the event class, application or revoke, and the
 * APPLICATION_ID and EVENT_ID extras are copied into it. Leaving through the close button posts
 * nothing.
 */
package com.prirotia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.prirotia.events.ApplicationFeedBackEvent;
import com.prirotia.events.BaseFeedBackEvent;
import com.prirotia.events.RevokeFeedBackEvent;

import de.greenrobot.event.EventBus;

public class GKRevokeReasonPager extends BaseActivity implements View.OnClickListener {

    private View mCloseBtn;

    private View m01Btn;

    private View m02Btn;

    private View m03Btn;

    /**
     * Intent extra keys and the two values ACTION_TYPE accepts; the caller must set these before
     * starting the page.
     */
    public static final String ACTION_TYPE = "action_type";
    public static final int ACTION_APPLICATION = 1;
    public static final int ACTION_REVOKE = 2;
    public static final String APPLICATION_ID = "application_id";
    public static final String EVENT_ID = "event_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_revoke_pager);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        mCloseBtn = findViewById(R.id.close_btn);
        m01Btn = findViewById(R.id.btn_01);
        m02Btn = findViewById(R.id.btn_02);
        m03Btn = findViewById(R.id.btn_03);
        mCloseBtn.setOnClickListener(this);
        m01Btn.setOnClickListener(this);
        m02Btn.setOnClickListener(this);
        m03Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            finish();
        } else if (v == m01Btn) {
            // The three buttons map to reasons 0, 1 and 2, in order.
            doAction(0);
        } else if (v == m02Btn) {
            doAction(1);
        } else if (v == m03Btn) {
            doAction(2);
        }
    }

    private void doAction(int reason) {
        // Defaults to 0 when the extra is missing, which matches neither action, so no event is
        // posted and the page just closes.
        int action = getIntent().getIntExtra(ACTION_TYPE, 0);
        BaseFeedBackEvent event = null;
        if (ACTION_APPLICATION == action) {
            event = new ApplicationFeedBackEvent();
        } else if (ACTION_REVOKE == action) {
            event = new RevokeFeedBackEvent();
        }
        if (event != null) {
            // type 0 makes GKMyApplyPager send this reason as reply_reason when it handles an
            // ApplicationFeedBackEvent.
            event.type = 0;
            event.reason = reason;
            event.applicationId = getIntent().getStringExtra(APPLICATION_ID);
            event.eventId = getIntent().getStringExtra(EVENT_ID);
            // The event is posted before finish(), and only when an action matched.
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
