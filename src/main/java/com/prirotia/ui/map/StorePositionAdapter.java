/*
 * Shows job positions as RecyclerView rows, each with an application-status icon, a name and a
 * salary line. Tapping a row sends the job id, tagged as coming from the map, to the React Native
 * side as a common event. Half a second later it asks the main activity's registered listener to
 * switch back to the main pager. The salary text is built in the view holder from the type and the
 * min and max fields.
 */
package com.prirotia.ui.map;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.listener.OnPagerChangeListener;
import com.prirotia.reactnative.GKReactNativeController;
import com.prirotia.ui.main.GKMainActivity;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.GKUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePositionAdapter extends RecyclerView.Adapter<StorePositionAdapter.PositionViewHolder> {

    private Context           mContext;
    private List<JSONObject> mDataList;

    /**
     * The list is kept by reference, not copied, so changes made to it outside must be followed by
     * the usual notify calls.
     */
    public StorePositionAdapter(Context context, List<JSONObject> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public PositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_store_position_list_item, parent, false);
        return new PositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PositionViewHolder holder, int position) {
        // jobInfo is final so the click listener below can capture the row's data at bind time
        // rather than read by position later.
        final JSONObject jobInfo = mDataList.get(position);
        holder.bind(jobInfo);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到职位页
                String jobId = jobInfo.optString("job_id");
                JSONObject targetInfo = new JSONObject();
                try {
                    targetInfo.put("jobId", jobId);
                    targetInfo.put("jobFrom", EaseConstant.JOB_FROM.FROM_MAP);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Event id 0 carries the target as a JSON string with jobId and jobFrom; if the
                // put calls failed, an incomplete object is still sent.
                GKReactNativeController.getController().getGKReactNativePackage()
                        .getRNEvent().sendCommonEvent(0, targetInfo.toString());
                // The Handler is created inside a click callback, so it runs on the UI thread; the
                // 500ms delay gives the event time to be handled before the pager switches.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OnPagerChangeListener pagerChangeListener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
                        // The proxy may hold no listener, in which case the pager switch is
                        // skipped.
                        if(pagerChangeListener != null){
                            pagerChangeListener.showMainPager();
                        }
                    }
                }, 500);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    static class PositionViewHolder extends RecyclerView.ViewHolder {

        private ImageView positionStatus;
        private TextView positionName;
        private ImageView salaryType;
        private TextView salaryValue;

        /**
         * One formatter per holder, reused across binds; "0.##" drops trailing zeros and keeps at
         * most two decimals, so 20.0 shows as "20" and 18.456 as "18.46".
         */
        private DecimalFormat salaryFormat = new DecimalFormat("0.##");

        public PositionViewHolder(View itemView) {
            super(itemView);

            positionStatus = (ImageView) itemView.findViewById(R.id.position_status);
            positionName = (TextView) itemView.findViewById(R.id.position_name);
            salaryType = (ImageView) itemView.findViewById(R.id.salary_type);
            salaryValue = (TextView) itemView.findViewById(R.id.salary_value);
        }

        public void bind(JSONObject data) {
            //职位申请状态
            int status = data.optInt("application_status");
            // Visibility is reset to VISIBLE on every bind because recycled holders may have been
            // hidden by an unknown status on an earlier row.
            positionStatus.setVisibility(View.VISIBLE);
            if (EaseConstant.ApplyStatusCode.STATUS_HIRED == status) {
                positionStatus.setImageResource(R.drawable.ic_application_status_hired);
            } else if (EaseConstant.ApplyStatusCode.STATUS_RECOMMEND == status) {
                positionStatus.setImageResource(R.drawable.ic_application_status_recommed);
            } else if (EaseConstant.ApplyStatusCode.STATUS_REJECTED == status) {
                positionStatus.setImageResource(R.drawable.ic_application_status_reject);
            } else if (status == EaseConstant.ApplyStatusCode.STATUS_SUBMITTED) {
                positionStatus.setImageResource(R.drawable.ic_application_status_submitted);
            } else {
                positionStatus.setVisibility(View.GONE);
            }
            positionName.setText(data.optString("position_name"));

            //薪资计算
            int type = data.optInt("salary_type");
            // Missing salary fields default to 0, so a row with neither bound shows "0".
            double min = data.optDouble("min_salary", 0);
            double max = data.optDouble("max_salary", 0);
            salaryType.setVisibility(View.VISIBLE);
            if (type == EaseConstant.SALARY.TYPE_HOUR) {
                salaryType.setImageResource(R.drawable.ic_salary_type_hour);
                salaryValue.setText(formatSalary(min, max));
            } else if (type == EaseConstant.SALARY.TYPE_MONTH) {
                salaryType.setImageResource(R.drawable.ic_salary_type_month);
                salaryValue.setText(formatSalary(min, max));
            } else if (type == EaseConstant.SALARY.TYPE_DAY) {
                salaryType.setImageResource(R.drawable.ic_salary_type_day);
                salaryValue.setText(formatSalary(min, max));

            } else {
                salaryType.setVisibility(View.GONE);
                salaryValue.setText(data.optString("salary_text"));
            }
            // A failure to load the font only leaves the default typeface; the text is already
            // set.
            try {
                GKUtils.changeFontType(salaryValue, "gk_salary.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses a 0.001 tolerance to compare doubles: min 20, max 0 gives "20+"; min 15, max 20.5
         * gives "15~20.5"; equal values give just "15". An exception yields an empty string.
         */
        private String formatSalary(double min, double max) {
            try {
                if (max - min < -0.001) {
                    return String.format("%s+", salaryFormat.format(min));
                } else if (max - min > 0.001) {
                    return String.format("%s~%s", salaryFormat.format(min), salaryFormat.format(max));
                } else {
                    return String.format("%s", salaryFormat.format(min));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

}
