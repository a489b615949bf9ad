/*
 * Edits one work-experience entry made of a position, a company and a duration code chosen from
 * the job_year array. A "work_type" extra equal to GKUserInfoEditPager.WORK_EXPRE_TYTP_EDIT turns
 * on edit mode, which prefills the fields from the "work_data" JSON and shows the delete button;
 * otherwise the delete button is hidden. Leaving through the back image or the back key goes
 * through doDataBack, which returns getJobJson() in "work_data" only when all three fields are
 * filled. Delete returns "isDelete" true instead.
 */
package com.prirotia.ui.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.material.dialog.SweetCustomDialog;
import com.gikoo5lib.widget.wheelview.WheelAdapter;
import com.gikoo5lib.widget.wheelview.WheelView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GKUserWorkExperiencePager extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private EditText mPosiEdit;
    private EditText mCompEdit;
    private TextView mYearTv;
    private Button mDelete;
    private RelativeLayout mChooseTimeLy;
    private boolean mIsEdit;
    private String[] mJobYears;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_workexperience);


        mBackImg = (ImageView) findViewById(R.id.setting_cancel_img);
        mPosiEdit = (EditText) findViewById(R.id.job_position);
        mCompEdit = (EditText) findViewById(R.id.company_name);
        mYearTv = (TextView) findViewById(R.id.job_time);
        mChooseTimeLy = (RelativeLayout) findViewById(R.id.rl_user_workyear);
        mDelete = (Button) findViewById(R.id.job_delete);

        mBackImg.setOnClickListener(this);
        mChooseTimeLy.setOnClickListener(this);
        mDelete.setOnClickListener(this);

        mJobYears=getResources().getStringArray(R.array.job_year);


        int state=getIntent().getIntExtra("work_type", -1);
        // Any other value, including the missing-extra default of -1, means adding a new entry.
        mIsEdit=state==GKUserInfoEditPager.WORK_EXPRE_TYTP_EDIT?true:false;
        if (mIsEdit){
            try {
                String data=getIntent().getStringExtra("work_data");
                JSONObject jsonObject=new JSONObject(data);
                String position_name=jsonObject.optString("position_name");
                mPosiEdit.setText(position_name);
                mPosiEdit.setSelection(position_name.length());
                String comp_name=jsonObject.optString("company_name");
                mCompEdit.setText(comp_name);
                mCompEdit.setSelection(comp_name.length());
                String duration=jsonObject.optString("duration");
                if (!GKUtils.isStringEmpty(duration)){
                    // The stored duration becomes the selected wheel position even when it is
                    // outside 0–3; in that case the raw text is shown.
                    mJobYearPos=Integer.parseInt(duration);
                    if (mJobYearPos>-1&&mJobYearPos<4){
                        duration=mJobYears[mJobYearPos];
                    }
                }
                mYearTv.setText(duration);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            mDelete.setVisibility(View.GONE);
        }
    }

    public JSONObject getJobJson(){
        String name=mCompEdit.getText().toString().trim();
        String mPosition=mPosiEdit.getText().toString().trim();
        JSONObject json=new JSONObject();
        try {
            json.put("company_name",name);
            json.put("position_name",mPosition);
            // A position of -1 would store null, which org.json treats as removing the "duration"
            // key; doDataBack only calls this method once a duration is chosen.
            if (mJobYearPos == -1) {
                json.put("duration",null);
            }else {
                json.put("duration",mJobYearPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * -1 until a duration is chosen or loaded; otherwise an index into job_year. It is shared by
     * chooseJobYear, getJobJson and doDataBack.
     */
    private int mJobYearPos=-1;
    private void chooseJobYear() {

        View headView = LayoutInflater.from(this).inflate(R.layout.gk_wheel_choose_dialog, null);
        final WheelView wheelView = (WheelView) headView.findViewById(R.id.wheel_view);
        wheelView.setVisibleItems(3);
        // A cyclic wheel showing three rows at a time, starting at the current selection.
        wheelView.setCyclic(true);
        List<String> mExperieceList = Arrays.asList(getResources().getStringArray(R.array.job_year));
        WheelAdapter mWheelAdapter = new ExperienceAdapter(mExperieceList);
        wheelView.setAdapter(mWheelAdapter);
        wheelView.setCurrentItem(mJobYearPos);
        SweetCustomDialog dialog = new SweetCustomDialog(this, headView);
        dialog.setConfirmText(getString(R.string.dialog_ok));
        dialog.setConfirmClickListener(new SweetCustomDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetCustomDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // Confirming stores the wheel's index as the duration code and shows its label.
                mJobYearPos = wheelView.getCurrentItem();
                mYearTv.setText(mJobYears[mJobYearPos]);

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mChooseTimeLy) {
            chooseJobYear();
        } else if (v == mDelete) {
            Intent intent = new Intent();
            intent.putExtra("isDelete", true);
            setResult(RESULT_OK, intent);
            finish();
        }else if (v==mBackImg){
            doDataBack();
        }
    }


    private void doDataBack() {
        String name=mCompEdit.getText().toString().trim();
        String mPosition=mPosiEdit.getText().toString().trim();
        // All three fields empty finishes with no result. All three filled returns the entry. A
        // partly filled form stays open and shows a toast.
        if (GKUtils.isStringEmpty(name) && GKUtils.isStringEmpty(mPosition) && mJobYearPos==-1) {
            finish();
        } else if (!GKUtils.isStringEmpty(name) && !GKUtils.isStringEmpty(mPosition) && mJobYearPos!=-1) {
            Intent intent = new Intent();

            JSONObject js=getJobJson();
            if (js!=null){
                intent.putExtra("work_data",js.toString());
                setResult(RESULT_OK, intent);
            }
            finish();
        } else {
            Toast.makeText(GKUserWorkExperiencePager.this, "请将工作经验填写完整！",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Does not call super, so the screen closes only through doDataBack, and a partly filled
        // form keeps it open.
        doDataBack();
    }

    public class ExperienceAdapter implements WheelAdapter {
        private List<String> mDataList;

        public ExperienceAdapter(List<String> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getItemsCount() {
            // A null list reports zero items.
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
