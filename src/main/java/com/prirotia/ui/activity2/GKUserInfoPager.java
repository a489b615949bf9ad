/*
 * Shows the user's profile from values stored in GKPreferences. initViews binds the views and
 * fades the edit icon as the app bar collapses; initData then reads each preference key and fills
 * the views, rebuilding the work-experience and "other" lists. initViews must run first, because
 * initData uses the bound views and mInflater. Tapping the edit icon or the avatar opens
 * GKUserInfoEditPager with request code 5, and a RESULT_OK reply to that code runs initData again
 * so the page shows the current stored values.
 */
package com.prirotia.ui.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.ui.activity.GKSettingPager;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.widget.image.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GKUserInfoPager extends BaseActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private ImageView mShareImg;
    private ImageView mSettingImg;

    private RoundedImageView mIcon;
    private ImageView mSexImg;
    private TextView mSexTv;
    private TextView mNameTv;
    private TextView mJobTv;
    private ImageView mAgeImg1;
    private ImageView mAgeImg2;

    private LinearLayout mll_Myself;
    private TextView mMyselfTv;

    private LinearLayout mll_adress;
    private TextView mAdressTv;

    private LinearLayout mll_Expre_Contain;

    private RelativeLayout mRl_Other;
    private LinearLayout mll_Other_Contain;
    private ImageView mEditImag;
    private TextView mEduTv;
    private TextView mJobYearTv;
    private TextView JobYearTypeTv;

    private String[] mEdus;
    private String[] mJobYears;

    private RelativeLayout mRl_Experiences;

    private LayoutInflater mInflater;

    /**
     * One drawable per decimal digit 0–9; the age is drawn as a tens image and a units image, each
     * indexed by that digit.
     */
    private int[] mAgeIds = {R.drawable.ic_age_0, R.drawable.ic_age_1, R.drawable.ic_age_2,
            R.drawable.ic_age_3, R.drawable.ic_age_4, R.drawable.ic_age_5, R.drawable.ic_age_6,
            R.drawable.ic_age_7, R.drawable.ic_age_8, R.drawable.ic_age_9};

    /**
     * Indexed by the stored gk_user_type value, so that value is expected to be 0, 1 or 2.
     */
    private int[] mTypes = {R.string.userinfo_job_student,R.string.userinfo_job_worker,R.string.userinfo_job_retiree};

    private AppBarLayout mAppBarLayout;

    /**
     * Set to 160dp converted to pixels, and used as the divisor that turns the app bar offset into
     * the edit icon's alpha.
     */
    private int mFoldHeight;//折叠高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
        initData();
    }

    private void initViews() {
        mInflater=LayoutInflater.from(this);

        mFoldHeight = (int) GKUtils.dp2px(THIS, 160.0f);
        mAppBarLayout= (AppBarLayout) findViewById(R.id.app_bar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset 向上折叠时为负值，最小为 -mFoldHeight
               float alpha = Math.max(0.0f, Math.min(verticalOffset * 1.0f / mFoldHeight + 1.0f, 1.0f));
                mEditImag.setAlpha(alpha);
            }
        });

        // Both arrays are indexed by numeric codes read from preferences: education in initData,
        // and work durations in the experience list.
        mEdus=getResources().getStringArray(R.array.user_college);
        mJobYears=getResources().getStringArray(R.array.job_year);
        mIcon = (RoundedImageView) findViewById(R.id.user_head_img);
        mBackImg = (ImageView) findViewById(R.id.setting_cancel_img);
        mShareImg = (ImageView) findViewById(R.id.setting_share_img);
        mSettingImg = (ImageView) findViewById(R.id.setting_setting_img);
        mEditImag = (ImageView) findViewById(R.id.userinfo_edit_img);
        mSexImg = (ImageView) findViewById(R.id.user_male_icon);
        mAgeImg1 = (ImageView) findViewById(R.id.user_age_icon_1);
        mAgeImg2 = (ImageView) findViewById(R.id.user_age_icon_2);

        mBackImg.setOnClickListener(this);
        mShareImg.setOnClickListener(this);
        mSettingImg.setOnClickListener(this);
        mEditImag.setOnClickListener(this);

        mll_Myself = (LinearLayout) findViewById(R.id.ll_myself);
        mll_adress= (LinearLayout) findViewById(R.id.ll_userinfo_address);
        mRl_Experiences = (RelativeLayout) findViewById(R.id.ll_userinfo_expre);
        mRl_Other= (RelativeLayout) findViewById(R.id.ll_userinfo_other);

        mll_Expre_Contain = (LinearLayout) findViewById(R.id.userinfo_expre_contain);
        mll_Other_Contain = (LinearLayout) findViewById(R.id.userinfo_other_contain);

        mNameTv= (TextView) findViewById(R.id.user_name_tv);
        mJobTv= (TextView) findViewById(R.id.user_job_tv);
        mSexTv= (TextView) findViewById(R.id.user_male_tv);
        mEduTv= (TextView) findViewById(R.id.user_edu_tv);
        mJobYearTv= (TextView) findViewById(R.id.user_exp_time);
        JobYearTypeTv= (TextView) findViewById(R.id.user_exp_time_type);

        mMyselfTv= (TextView) findViewById(R.id.user_myself_tv);
        mAdressTv= (TextView) findViewById(R.id.userinfo_address);

    }

    /**
     * Can run more than once (from onCreate and after editing), so each section sets or clears its
     * views instead of assuming a fresh layout.
     */
    private void initData() {
        //name
        String name = GKPreferences.getString("real_name", "");
        mNameTv.setText(name);

        //icon
        String icon = GKPreferences.getString("icon", "");
        DisplayImageOptions mImageOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_user_default_head).build();
        ImageLoader.getInstance().displayImage(icon, mIcon, mImageOptions);
        mIcon.setOnClickListener(this);

        //gender
        String gender = GKPreferences.getString("gender", "");
        // Only "0" selects male; any other value, including the empty default, shows female.
        if (gender.equals("0")){
            mSexImg.setImageResource(R.drawable.ic_gender_male);
            mSexTv.setText(R.string.user_sex_male);
        }else {
            mSexImg.setImageResource(R.drawable.ic_gender_female);
            mSexTv.setText(R.string.user_sex_female);
        }

        //kind
        int userType = GKPreferences.getInt("gk_user_type", -1);
        // The default of -1 leaves the job text as the layout defines it.
        if (userType>-1){
            mJobTv.setText(mTypes[userType]);
        }

        //workYear
        int workYear = GKPreferences.getInt("working_year", 0);
        setWorkYear(workYear);
        //address
        String address = GKPreferences.getString("home_adress", "");
        if (!TextUtils.isEmpty(address)) {
            mAdressTv.setText(address);
            mll_adress.setVisibility(View.VISIBLE);
        }else {
            mll_adress.setVisibility(View.GONE);
        }
        //age
        String str = GKPreferences.getString("birthday", "");
        // Falls back to 1990 unless the birthday is exactly 10 characters long; otherwise the
        // first four characters are parsed as the year, for example "1995-06-01" gives 1995.
        int year = 1990;
        if (!TextUtils.isEmpty(str) && str.length() == 10) {
            year = Integer.parseInt(str.substring(0, 4));
        }
        Calendar cal = Calendar.getInstance();
        // Counts the current year as one more: a year difference of 27 gives age 28, which is
        // drawn as digit 2 followed by digit 8.
        int age=cal.get(Calendar.YEAR) - year+1;
        int age1=age/10;
        // For ages under 10 the tens image is hidden, so only the units digit shows.
        if (age1==0){
            mAgeImg1.setVisibility(View.GONE);
        }else {
           mAgeImg1.setVisibility(View.VISIBLE);
            mAgeImg1.setImageResource(mAgeIds[age / 10]);
        }
        mAgeImg2.setImageResource(mAgeIds[age % 10]);

        //education
        String education = GKPreferences.getString("education", "");
        // Education is stored as a string index into mEdus; an empty value clears the text.
        if (!GKUtils.isStringEmpty(education)){
            int edca=Integer.parseInt(education);
            mEduTv.setText(mEdus[edca]);
        }else {
            mEduTv.setText(null);
        }


        //myself
        String self_assessment = GKPreferences.getString("self_assessment", "");
        // Joins the JSON array of strings with single spaces, for example ["a","b"] becomes "a b";
        // if parsing fails, the text set earlier is left in place.
        if (!GKUtils.isStringEmpty(self_assessment)&&!"[]".equals(self_assessment)){
            try {
                JSONArray jsonArray=new JSONArray(self_assessment);
                String strs="";
                for (int i = 0; i <jsonArray.length(); i++) {
                    if (i==0){
                        strs=jsonArray.getString(i);
                    }else {
                        strs=strs+" "+jsonArray.getString(i);
                    }
                }
                mMyselfTv.setText(strs);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            mMyselfTv.setText(null);
        }




        //work_experiences
        mll_Expre_Contain.removeAllViews();
        String experiences = GKPreferences.getString("work_experiences", "");
        if (!GKUtils.isStringEmpty(experiences)&&!"[]".equals(experiences)){
            try {
                JSONArray jsonArray=new JSONArray(experiences);
                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject= jsonArray.optJSONObject(i);
                    if (jsonObject!=null){
                        View view=mInflater.inflate(R.layout.userinfo_other_item,mll_Expre_Contain,false);
                        TextView tv1= (TextView) view.findViewById(R.id.userinfo_item_name);
                        TextView tv2= (TextView) view.findViewById(R.id.userinfo_item_content);

                        tv1.setText(jsonObject.optString("position_name"));
                        String duration=jsonObject.optString("duration");
                        // Duration codes 0–3 are replaced by their job_year label; any other
                        // number is shown as the raw text.
                        if (!GKUtils.isStringEmpty(duration)){
                            int posi=Integer.parseInt(duration);
                            if (posi>-1&&posi<4){
                                duration=mJobYears[posi];
                            }
                        }
                        // The company name and the duration are separated by two spaces.
                        tv2.setText(jsonObject.optString("company_name")+"  "+duration);

                        mll_Expre_Contain.addView(view);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // When there are no stored experiences, a single placeholder row is shown instead.
            mll_Expre_Contain.addView(mInflater.inflate(R.layout.userinfo_work_item_empty,mll_Expre_Contain,false));
        }


        //other
        int local_residence = GKPreferences.getInt("has_local_residence", 2);
        int healthy = GKPreferences.getInt("has_healthy_cert", 2);
        int driver_cert = GKPreferences.getInt("has_driver_cert", 2);

        // Cleared for the same reason as the experience list: initData runs again after editing.
        mll_Other_Contain.removeAllViews();

        addOtherItem(R.string.userinfo_local_residence,local_residence);
        addOtherItem(R.string.userinfo_healthy,healthy);
        addOtherItem(R.string.userinfo_driver_card,driver_cert);

    }
    /**
     * Values 0 and 2 show "无" and 1 shows "有"; any other value leaves the content text as the
     * layout defines it.
     */
    private void addOtherItem(int title,int value){
        View view=mInflater.inflate(R.layout.userinfo_other_item,null);
        TextView tv1= (TextView) view.findViewById(R.id.userinfo_item_name);
        tv1.setText(title);
        TextView tv2= (TextView) view.findViewById(R.id.userinfo_item_content);
        if (value==2||value==0){
            tv2.setText("无");
        }else if (value==1){
            tv2.setText("有");
        }
        mll_Other_Contain.addView(view);
    }

    /**
     * Code 1 shows "1 年以下"; codes 2–5 show the code minus one, for example 3 gives "2 年"; code 6
     * shows "5 年及以上". Any other code, including the default 0, hides the number and shows "无" in
     * the unit view.
     */
    private void setWorkYear(int pWorkYear) {
        mJobYearTv.setVisibility(View.VISIBLE);
        switch (pWorkYear) {
            case 1:
                mJobYearTv.setText(String.valueOf(pWorkYear));
                JobYearTypeTv.setText("年以下");
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                mJobYearTv.setText(String.valueOf(pWorkYear - 1));
                JobYearTypeTv.setText("年");
                break;
            case 6:
                mJobYearTv.setText(String.valueOf(pWorkYear - 1));
                JobYearTypeTv.setText("年及以上");
                break;
            default:
                mJobYearTv.setVisibility(View.GONE);
                JobYearTypeTv.setText("无");
                break;
        }
    }




    @Override
    public void onClick(View v) {
        // The click is dropped whenever GKUtils.isViolentClick() returns true.
        if (GKUtils.isViolentClick()){
            return;
        }
        if (v == mBackImg) {
            finish();
        }else if (v==mEditImag||v==mIcon){
            // Request code 5 is the one onActivityResult checks before reloading.
            startActivityForResult(new Intent(this,GKUserInfoEditPager.class),5);
        }else if (v==mSettingImg){
            startActivity(new Intent(this,GKSettingPager.class));
        }
    }

    @Override
    protected void onActivityResult(int requescode, int resultcode, Intent data) {
        // Only an OK reply to request code 5 reloads the page; any other result leaves the views
        // unchanged.
        if (resultcode == RESULT_OK) {
            if (requescode == 5) {
                initData();
            }
        }
    }
}
