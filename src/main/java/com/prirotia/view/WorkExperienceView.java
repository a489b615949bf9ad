/*
 * Provides one editable work-experience entry: company, position, and a duration chosen from a
 * drop-down filled by a string-array resource. The chosen index in mTimePos is the state shared by
 * the picker callback, setData, getJobJson and isCompleteWorkExperience, with -1 meaning nothing
 * has been picked. setData loads a JSON object into the fields and getJobJson builds one back from
 * them.
 */
package com.prirotia.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.ui.activity.GKUserSettingPager;
import com.hyphenate.easeui.utils.GKUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WorkExperienceView extends LinearLayout implements
		View.OnClickListener {

	private Activity mContext;

	private EditText mCompanyEdt, mPositionEdt;
	private TextView mTimeTv;
	private LinearLayout mDeleteLayout;
	private RelativeLayout mTimeLayout;

	private List<String> mTimeList = new ArrayList<String>();
	private int mTimePos = -1;

	private SpinerPopWindow mSpinerPopWindow;

	public WorkExperienceView(Activity context) {
		super(context);
		mContext = context;
		initViews();
	}

	private void initViews() {
		View.inflate(mContext, R.layout.job_item, this);
		mCompanyEdt = (EditText) findViewById(R.id.company_edt);
		mPositionEdt = (EditText) findViewById(R.id.position_edt);
		mTimeTv = (TextView) findViewById(R.id.time_tv);
		mDeleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		mTimeLayout.setOnClickListener(this);
		mDeleteLayout.setOnClickListener(this);
		String[] names = getResources().getStringArray(R.array.job_year);
		for (int i = 0; i < names.length; i++) {
			mTimeList.add(names[i]);
		}
		// The popup is built only after mTimeList is filled, because it is handed that list.
		mSpinerPopWindow = new SpinerPopWindow(mContext, mTimeList);
		mSpinerPopWindow
				.setItemListener(new SpinerPopWindow.IOnItemSelectListener() {
					@Override
					public void onItemClick(int pos) {
						// Stores the index and shows the label in black, the same way setData
						// does.
						mTimePos = pos;
						mTimeTv.setTextColor(Color.BLACK);
						mTimeTv.setText(mTimeList.get(pos));
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The delete area removes this whole entry from its parent ViewGroup.
		if (v == mDeleteLayout) {
			((ViewGroup) this.getParent()).removeView(this);
		} else if (v == mTimeLayout) {
			// When hosted by GKUserSettingPager, doInputGone runs before the popup opens.
			if (mContext instanceof GKUserSettingPager) {
				((GKUserSettingPager) mContext).doInputGone();
			}
			showSpinWindow();
		}
	}

	public void setData(JSONObject jsonObject) {
		mCompanyEdt.setText(jsonObject.optString("company_name"));
		mPositionEdt.setText(jsonObject.optString("position_name"));
		String duration = jsonObject.optString("duration");
		if (!GKUtils.isStringEmpty(duration)) {
			int posi = Integer.parseInt(duration);
			// Only indexes 0 to 3 are accepted; other numbers keep the current selection, and
			// non-numeric text makes parseInt throw out of this method.
			if (posi > -1 && posi < 4) {
				mTimePos = posi;
				mTimeTv.setTextColor(Color.BLACK);
				mTimeTv.setText(mTimeList.get(posi));
			}
		}
	}

	public JSONObject getJobJson() {
		JSONObject json = null;
		String name = mCompanyEdt.getText().toString().trim();
		String mPosition = mPositionEdt.getText().toString().trim();
		// Returns null when all three fields are empty, so a blank entry produces nothing; any one
		// filled field yields an object.
		if (!GKUtils.isStringEmpty(name)
				|| !GKUtils.isStringEmpty(mPosition) || mTimePos != -1) {
			json = new JSONObject();
			try {
				json.put("company_name", name);
				json.put("position_name", mPosition);
				if (mTimePos == -1) {
					// On Android's org.json, putting null removes the key, so an unpicked duration
					// is left out of the object.
					json.put("duration", null);
				} else {
					json.put("duration", mTimePos);
				}
			} catch (Exception e) {
			}

		}
		return json;
	}

	public boolean isCompleteWorkExperience() {
		String name = mCompanyEdt.getText().toString().trim();
		String mPosition = mPositionEdt.getText().toString().trim();
		// True only when all three are filled or all three are empty; for example, a company with
		// no position is incomplete.
		return (GKUtils.isStringEmpty(name) && GKUtils
				.isStringEmpty(mPosition) && mTimePos == -1)
				|| (!GKUtils.isStringEmpty(name)
						&& !GKUtils.isStringEmpty(mPosition) && mTimePos != -1);
	}

	private void showSpinWindow() {
		if (mSpinerPopWindow.isShowing()) {
			mSpinerPopWindow.dismiss();
		} else {
			// The popup is sized to the time row's width and dropped below it; a second tap closes
			// it.
			mSpinerPopWindow.setWidth(mTimeLayout.getWidth());
			mSpinerPopWindow.showAsDropDown(mTimeLayout);
		}
	}
}
