/*
 * Form that collects the applicant's name, phone, birthday, gender and education before a job
 * application. Fields are filled from values saved in GKPreferences. A TextWatcher keeps the name
 * valid, a date picker sets the birthday, and a popup list sets the education. Save checks the
 * required fields and posts a UserApplyEvent on EventBus with a parameter map. The map's keys
 * depend on robot_interview_enable, and a subscriber elsewhere acts on it. The screen itself sends
 * nothing over the network and always closes with a slide-down animation.
 */
package com.prirotia.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserApplyEvent;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.StringUtils;
import com.prirotia.view.SpinerPopWindow;
import com.gikoo5lib.datetimepicker.SlideDateTimeListener;
import com.gikoo5lib.datetimepicker.SlideDateTimePicker;
import com.gikoo5lib.material.dialog.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GKApplyUserInfoPager extends BaseActivity implements View.OnClickListener {

	private View mUseCollecLayout;
	private RelativeLayout mBirthdayLayout;
	
	private ImageView mCloseImg;
	private RelativeLayout mSaveLayout;

	private RadioButton mGenderMan;
	private RadioButton mGenderWomen;

	private EditText mNameEdit;
	private TextView mPhoneTv;
	private TextView mBirthTv;

	/**
	 * Filled once from R.array.user_college; a position in it is the education value that gets
	 * sent.
	 */
	private List<String> mClollecList = new ArrayList<String>();
	private TextView mCollecTv;
	private SpinerPopWindow mSpinerPopWindow;

	/**
	 * Index into mClollecList; -1 means nothing is chosen, and save is blocked.
	 */
	private int mEducation = -1;
	/**
	 * From the "job_id" extra, -1 if absent. Sent as "job_id" or as "job" depending on the mode.
	 */
	private int mJobID;
	private boolean mRobotInterviewEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_apply_userinfo_pager);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
	}

	private void initViews() {
		mJobID = getIntent().getIntExtra("job_id", -1);
		mRobotInterviewEnable = getIntent().getBooleanExtra("robot_interview_enable", false);
		mBirthTv = (TextView) findViewById(R.id.user_birth_tv);
		mCloseImg = (ImageView) findViewById(R.id.setting_close_img);
		mCloseImg.setOnClickListener(this);
		mNameEdit = (EditText) findViewById(R.id.user_name_edt);
		mNameEdit.addTextChangedListener(new TextWatcher() {

			// Last name text that passed validation, restored when an invalid edit is made.
			private CharSequence mTempText = "";

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Empty text is always allowed. Invalid text gets an error chosen by whether it mixes
			// Chinese and English, then is replaced by mTempText with the cursor at the end. That
			// setText re-enters this watcher with text that was accepted before, so the nested
			// call changes nothing and the recursion stops.
			public void afterTextChanged(Editable s) {
				String newText = s.toString();
				if (!TextUtils.isEmpty(newText)) {
					if (!StringUtils.isNameString(newText)) {
						if (StringUtils.isZhAndENString(newText)) {
							mNameEdit.setError(Html.fromHtml(getString(R.string.user_name_mixed)));
							mNameEdit.setText(mTempText);
						} else {
							mNameEdit
									.setError(Html.fromHtml(getString(R.string.user_name_special)));
						}
						mNameEdit.setText(mTempText);
						mNameEdit.setSelection(mTempText.length());
					} else {
						mTempText = newText;
					}
				}
			}
		});

		StringUtils.lengthFilter(this, mNameEdit, 30,
				getString(R.string.user_name_over_length));

		mPhoneTv = (TextView) findViewById(R.id.user_phone_edt);

		mUseCollecLayout = findViewById(R.id.user_coll_layout);
		mCollecTv = (TextView) findViewById(R.id.collec_tv);
		mBirthdayLayout = (RelativeLayout) findViewById(R.id.user_birth_layout);
		mSaveLayout = (RelativeLayout) findViewById(R.id.save_job_layout);

		mBirthdayLayout.setOnClickListener(this);
		mSaveLayout.setOnClickListener(this);

		mUseCollecLayout.setOnClickListener(this);
		// Copied into a list because the popup and the saved-index lookup both use positions in
		// it.
		String[] provideArray = getResources().getStringArray(R.array.user_college);
		for (int i = 0; i < provideArray.length; i++) {
			mClollecList.add(provideArray[i]);
		}

		mSpinerPopWindow = new SpinerPopWindow(GKApplyUserInfoPager.this, mClollecList);
		mSpinerPopWindow.setItemListener(new SpinerPopWindow.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				// The chosen position becomes the education value, and the text turns black to
				// replace the placeholder style.
				mEducation = pos;
				mCollecTv.setTextColor(Color.BLACK);
				mCollecTv.setText(mClollecList.get(pos));
			}
		});

		mGenderMan = (RadioButton) findViewById(R.id.radion_man);
		mGenderWomen = (RadioButton) findViewById(R.id.radio_women);

		// 姓名
		String name = GKPreferences.getString("real_name", "");
		if (!GKUtils.isStringEmpty(name)) {
			// This setText passes through the watcher above, so a valid saved name also becomes
			// mTempText.
			mNameEdit.setText(name);
		}
		// 电话
		String phone = GKPreferences.getString("phone", "");
		if (!GKUtils.isStringEmpty(phone)) {
			mPhoneTv.setText(phone);
		}
		// 生日
		String birth = GKPreferences.getString("birthday", "");
		if (!GKUtils.isStringEmpty(birth)) {
			mBirthTv.setTextColor(Color.BLACK);
			mBirthTv.setText(birth);
		}
		// 性别
		String gender = GKPreferences.getString("gender", "");
		if (!GKUtils.isStringEmpty(gender)) {
			// "0" checks the man button and any other non-empty value checks the woman button.
			// With nothing saved neither is checked, and save then sends gender 1 because the man
			// button is unchecked.
			if (gender.equals("0")) {// 男性
				mGenderMan.setChecked(true);
			} else {
				mGenderWomen.setChecked(true);
			}
		}
		// 学历
		String education = GKPreferences.getString("education", "");
		if (!GKUtils.isStringEmpty(education)) {
			// The saved value is the list index stored by a previous save.
			int edca = Integer.parseInt(education);
			mEducation = edca;
			mCollecTv.setTextColor(Color.BLACK);
			try {
				mCollecTv.setText(mClollecList.get(edca));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		if (v == mCloseImg) {// 关闭
			this.finish();
			overridePendingTransition(0, R.anim.translate_bottom_out);
		} else if (v == mBirthdayLayout) {// 生日
			// The picker runs from a fixed earliest date up to now. It starts at the current
			// birthday text when that is a full yyyy-MM-dd value, otherwise at a fixed default. A
			// text that fails to parse makes it start at today.
			SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(
					getSupportFragmentManager());
			String birth = mBirthTv.getText().toString().trim();
			try {
				DateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
				builder.setMaxDate(new Date());
				builder.setMinDate(simpleFormat.parse("1900-01-01"));

				if (!TextUtils.isEmpty(birth) && birth.length() >= 10) {
					builder.setInitialDate(simpleFormat.parse(birth));
				} else {
					builder.setInitialDate(simpleFormat.parse("1990-01-01"));
				}

			} catch (Exception e) {
				builder.setInitialDate(new Date());
			}

			// 只选择日期
			builder.setIsOnlyShowDate(true);
			builder.setListener(new SlideDateTimeListener() {
				@Override
				public void onDateTimeSet(Date date) {
					// Written back as yyyy-MM-dd, the same format parsed above and length-checked
					// at save.
					SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

					mBirthTv.setTextColor(Color.BLACK);
					mBirthTv.setText(mFormatter.format(date));
				}
			});

			SlideDateTimePicker picker = builder.build();
			picker.show();

		} else if (v == mSaveLayout) {// 确定
			String name = mNameEdit.getText().toString().trim();
			String birth = mBirthTv.getText().toString().trim();

			// Requires a name, a birthday of at least ten characters (a full yyyy-MM-dd) and a
			// chosen education. Phone and gender are not checked.
			if (GKUtils.isStringEmpty(name) || GKUtils.isStringEmpty(birth) || birth.length() < 10
					|| mEducation < 0) {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
						.setContentText(getString(R.string.userinfo_must_edit)).show();
			} else {
				// Robot-interview mode adds the "ease_username" preference as im_username and keys
				// the job as job_id. The other mode keys it as job, and the event's flag tells the
				// subscriber which shape it received.
				if (mRobotInterviewEnable) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("im_username",
							GKPreferences.getString("ease_username", null));
					params.put("job_id", mJobID);
					if (mGenderMan.isChecked()) {
						params.put("gender", 0);
					} else {
						params.put("gender", 1);
					}
					params.put("birthday", birth);
					params.put("phone", mPhoneTv.getText().toString().trim());
					params.put("real_name", name);
					params.put("education", mEducation);
					EventBus.getDefault().post(new UserApplyEvent(params, true));
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("job", mJobID);
					if (mGenderMan.isChecked()) {
						params.put("gender", 0);
					} else {
						params.put("gender", 1);
					}
					params.put("birthday", birth);
					params.put("phone", mPhoneTv.getText().toString().trim());
					params.put("real_name", name);
					params.put("education", mEducation);

					EventBus.getDefault().post(new UserApplyEvent(params, false));
				}

				// Closes as soon as the event is posted; whatever the subscriber does happens
				// after this screen is gone.
				this.finish();
				overridePendingTransition(0, R.anim.translate_bottom_out);
			}
		} else if (v == mUseCollecLayout) {// 选择学历
			showSpinWindow();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isAction = true;
		// Only the first Back press, not key repeats, closes the screen with the same slide-out;
		// other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			isAction = true;
			this.finish();
			overridePendingTransition(0, R.anim.translate_bottom_out);
		} else {
			isAction = super.onKeyDown(keyCode, event);
		}

		return isAction;

	}

	private void showSpinWindow() {
		// Sized to the education row and shown directly below it.
		mSpinerPopWindow.setWidth(mUseCollecLayout.getWidth());
		mSpinerPopWindow.showAsDropDown(mUseCollecLayout);
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing popup before the activity goes away keeps Android from
		// reporting a leaked window.
		if (mSpinerPopWindow != null) {
			if (mSpinerPopWindow.isShowing()) {
				mSpinerPopWindow.dismiss();
			}
			mSpinerPopWindow = null;
		}
		super.onDestroy();
	}

}
