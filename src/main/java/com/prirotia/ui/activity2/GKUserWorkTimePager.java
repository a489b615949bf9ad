/*
 * Shows a full-screen picker where the user ticks the time slots they can work and confirms an
 * address, then hands the choice back to the app. The activity reads the slot list as a JSON array
 * string from its intent, and TimeListAdapter renders each slot with a checkbox and keeps the
 * ticked ids. On confirm, saveApplyData takes the adapter's ids, checks that at least one slot and
 * an address are present, and posts them with the job id as a UserApplyEvent on EventBus before
 * closing. Nothing is returned through setResult; the event is the only output.
 */
package com.prirotia.ui.activity2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserApplyEvent;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.listview.CommonAdapter;
import com.gikoo5lib.listview.CommonViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GKUserWorkTimePager extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_JOB_ID = "select_job_id";
    public static final String PARAM_WORK_TIME = "select_work_time";

    private List<JSONObject> mTimeDataList = new ArrayList<JSONObject>();
    private TextView mOkBtn;
    private View mCancelBtn;
    private ListView mTimeListView;
    private EditText mAddressEdit;
    private TimeListAdapter mTimeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_user_work_time_pager);
        // Stretches the window to the full screen whatever size the layout itself asks for.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Views must be looked up before initData, which fills the list view and the address
        // field.
        initView();
        initData();
    }

    private void initView() {
        mOkBtn = (TextView) findViewById(R.id.btn_ok);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mTimeListView = (ListView) findViewById(R.id.time_list_view);
        mAddressEdit = (EditText) findViewById(R.id.address_edit);

        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Loads the slot rows and a starting address; runs once from onCreate.
     */
    private void initData() {
        String timeStr = getIntent().getStringExtra(PARAM_WORK_TIME);
        try {
            // A missing or empty extra leaves the list empty, so the picker shows no rows.
            if (!TextUtils.isEmpty(timeStr)) {
                JSONArray timeArr = new JSONArray(timeStr);
                if (timeArr != null && timeArr.length() > 0) {
                    for (int i = 0; i < timeArr.length(); i++) {
                        mTimeDataList.add(timeArr.optJSONObject(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mTimeAdapter = new TimeListAdapter(THIS, mTimeDataList, R.layout.gk_layout_job_time_select_item);
        mTimeListView.setAdapter(mTimeAdapter);
        // The saved home address wins; the last known current address is used only when it is
        // absent or empty.
        String address = GKPreferences.getString("home_adress", null);
        if (TextUtils.isEmpty(address)) {
            address = GKPreferences.getString("location_current_address", null);
        }
        mAddressEdit.setText(address);
    }

    @Override
    public void onClick(View v) {
        if (GKUtils.isViolentClick()) {
            return;
        }
        if (v == mOkBtn) {
            saveApplyData();
        } else if (v == mCancelBtn) {
            finish();
        }
    }

    /**
     * Validates in order, slots first and then address, and shows a toast and keeps the screen
     * open at the first failure.
     */
    private void saveApplyData() {
        Map<String, Object> params = new HashMap<>();
        JSONArray timeArr = mTimeAdapter.getResult();
        if (timeArr ==null || timeArr.length() ==0){
            Toast.makeText(this, "请选择你能工作的时段！", Toast.LENGTH_SHORT).show();
        }else {
            String address = mAddressEdit.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                Toast.makeText(this, "请填写你的位置！", Toast.LENGTH_SHORT).show();
            } else {
                // The job id falls back to 0 when the launching intent did not supply one.
                params.put("job", getIntent().getIntExtra(PARAM_JOB_ID, 0));
                params.put("working_time", timeArr);
                params.put("address", address);
                // The posted map carries three keys: job as an int, working_time as a JSONArray of
                // slot id strings, and the trimmed address.
                EventBus.getDefault().post(new UserApplyEvent(params, false));

                finish();
            }
        }
    }


    public static class TimeListAdapter extends CommonAdapter<JSONObject> {

        /**
         * Ids of ticked slots in the order they were ticked; this list, not the checkbox views, is
         * the selection state.
         */
        private List<String> mResult = new ArrayList<String>();

        public TimeListAdapter(Context context, List<JSONObject> list, int layoutId) {
            super(context, list, layoutId);
        }

        /**
         * Builds a fresh array on each call, so the returned array can be changed without touching
         * the adapter's state.
         */
        public JSONArray getResult() {
            JSONArray result = new JSONArray();
            for (String id : mResult)
                result.put(id);
            return result;
        }

        /**
         * Each of the three text parts is hidden when empty, so a slot with only a body shows a
         * single line.
         */
        @Override
        public void convert(CommonViewHolder holder, final int position, final JSONObject data) {
            String head = data.optString("head_line");
            holder.setText(R.id.item_title, head);
            holder.setVisibility(R.id.item_title, GKUtils.isStringEmpty(head) ? View.GONE : View.VISIBLE);

            String body = data.optString("body");
            holder.setText(R.id.item_content, body);
            holder.setVisibility(R.id.item_content, GKUtils.isStringEmpty(body) ? View.GONE : View.VISIBLE);

            String tail = data.optString("tail_line");
            holder.setText(R.id.item_extra, tail);
            holder.setVisibility(R.id.item_extra, GKUtils.isStringEmpty(tail) ? View.GONE : View.VISIBLE);

            final CheckBox checkBox = (CheckBox) holder.getView(R.id.check_btn);
            // Rows are recycled, so the tick is reset from mResult on every bind; otherwise a
            // reused view would keep the previous slot's state.
            checkBox.setChecked(mResult.contains(data.optString("id")));
            // The listener is replaced on every bind so it always toggles the slot now shown; rows
            // that share an id share one tick.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = data.optString("id");
                    if (mResult.contains(id)) {
                        mResult.remove(id);
                        checkBox.setChecked(false);
                    } else {
                        mResult.add(id);
                        checkBox.setChecked(true);
                    }
                }
            });
        }
    }
}
