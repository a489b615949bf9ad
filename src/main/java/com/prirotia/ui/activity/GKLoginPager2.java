/*
 * Drives a phone-number login screen that shows a looping poster carousel above phone and
 * verification-code fields. Tapping the code button validates the normalized phone, shows a
 * progress dialog and requests a code; on success the button is disabled while a one-minute
 * countdown runs. Login, from the button or the keyboard's Done action, validates both fields and
 * posts them with device details. A successful response saves the user, may register a lottery
 * install, then opens either the main screen or the user-info sync screen and closes this one.
 */
package com.prirotia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.GuideAdapter;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserInfoEvent;
import com.prirotia.events.WebCallbackEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.LoginTools;
import com.prirotia.utils.LotteryUtils;
import com.prirotia.view.GKAutoScrollPoster;
import com.prirotia.view.PosterTransformer;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.widget.viewpager.indicator.LoopCirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GKLoginPager2 extends BaseActivity implements View.OnClickListener {

	private GKAutoScrollPoster mViewPager;
	private View mLoginBtn;
	private EditText mPhoneEdit, mCodeEdit;
	private TextView mCodeBtn;

	/**
	 * Holds this activity so anonymous callbacks and dialogs can use it as their Context.
	 */
	private Activity mContext;

	private GuideAdapter mGuideAdaper;
	private List<Integer> mPosterList = new ArrayList<Integer>();

	/**
	 * Shared between onClick and getAuthCode: it must be created and shown before getAuthCode
	 * runs, because the callbacks dismiss or restyle it.
	 */
	private SweetAlertDialog mSweetAlertDialog;

	private CountDownTimer mTimer;

	private LoopCirclePageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_login_pager2);

		mContext = this;

		initViews();
		initData();

	}

	private void initViews() {
		mViewPager = (GKAutoScrollPoster) findViewById(R.id.view_pager);
		mLoginBtn = findViewById(R.id.login_btn);
		mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
		mCodeEdit = (EditText) findViewById(R.id.code_edit);
		mCodeBtn = (TextView) findViewById(R.id.code_btn);
		// The keyboard's Done action on the code field runs the same validation as the login
		// button; returning true consumes the action, and other actions pass through.
		mCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkAndLogin();
					handled = true;
				}
				return handled;
			}
		});
		mCodeBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);

		mViewPager.setOffscreenPageLimit(1);
		// The adapter receives three poster drawables, and the indicator then follows the pager's
		// position.
		mPosterList.addAll(Arrays.asList(R.drawable.img_login_flow_1, R.drawable.img_login_flow_2,
				R.drawable.img_login_flow_3));
		mGuideAdaper = new GuideAdapter(getSupportFragmentManager(), mPosterList);
		mViewPager.setAdapter(mGuideAdaper);
		mViewPager.setPageTransformer(true, new PosterTransformer());

		mIndicator = (LoopCirclePageIndicator) findViewById(R.id.flow_indicator);
		mIndicator.setViewPager(mViewPager);

	}

	private void initData() {
		String phone = GKPreferences.getString("phone", "");
		mPhoneEdit.setText(phone);
		// Places the cursor after the prefilled number; with no saved value the text is empty and
		// the selection is 0.
		mPhoneEdit.setSelection(phone.length());
		// Sixty seconds with one-second ticks. The seconds shown are whole seconds, so 59000 ms
		// remaining shows 59. It is only started by a successful code request, which also disables
		// the button; onFinish re-enables it.
		mTimer = new CountDownTimer(1 * 60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				mCodeBtn.setTextColor(Color.parseColor("#999999"));
				mCodeBtn.setText(getString(R.string.password_send, millisUntilFinished / 1000));
			}

			public void onFinish() {
				mCodeBtn.setTextColor(Color.parseColor("#000000"));
				mCodeBtn.setEnabled(true);
				mCodeBtn.setText(R.string.get_password);
			}
		};

	}

	@Override
	public void onPause() {
		// The carousel's auto-scroll is stopped while hidden and restarted on resume.
		if (mViewPager != null) {
			mViewPager.stopScroll();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mViewPager != null) {
			mViewPager.startScroll();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The code countdown stops with the screen.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// When GKUtils.isViolentClick reports true, the whole click is ignored for both buttons.
		if (!GKUtils.isViolentClick()) {
			if (v == mCodeBtn) {
				String phone = getRealPhone();

				// An invalid number only shows a warning, and no request is sent.
				if (GKUtils.isValidPhoneNumberFormat(phone)) {
					mSweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE).setTitleRes(R.string.dialog_progress);
					mSweetAlertDialog.setCancelable(false);
					mSweetAlertDialog.show();
					getAuthCode(phone);
				} else {
					new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleRes(R.string.login_phone_invalid)
							.show();
				}
			} else if (v == mLoginBtn) {
				checkAndLogin();
			}
		}

	}

	private void checkAndLogin() {
		final String phone = getRealPhone();

		String verifyCode = mCodeEdit.getText().toString().trim();
		// Phone is checked before the code, so at most one warning appears. An all-space code
		// counts as empty after trim.
		if (!GKUtils.isValidPhoneNumberFormat(phone)) {
			new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("请输入有效的手机号码")
					.show();
		} else if (TextUtils.isEmpty(verifyCode)) {
			new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleRes(R.string.login_password_empty).show();
		} else {
			doLogin(phone, verifyCode);
		}
	}

	/**
	 * Strips one leading country prefix: "86123" and "+86123" both become "123". The "86" test
	 * runs first, and "+86..." fails it, so the second branch is still reached.
	 */
	private String getRealPhone() {
		String phoneNum = mPhoneEdit.getText().toString().trim();
		String realMobiles = phoneNum;
		if (phoneNum.startsWith("86")) {
			realMobiles = phoneNum.substring(2);
		} else if (phoneNum.startsWith("+86")) {
			realMobiles = phoneNum.substring(3);
		}
		return realMobiles;
	}

	private void getAuthCode(final String phone) {
		OnJsonHttpCallback callback = new OnJsonHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				// On success the progress dialog closes, the button stays disabled until the
				// countdown's onFinish, and a toast confirms the send.
				mSweetAlertDialog.dismissWithAnimation();

				mCodeBtn.setEnabled(false);
				mTimer.start();
				Toast.makeText(mContext, R.string.dialog_password_send, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(VolleyError error, boolean isTokenExpired) {
				// The same dialog is turned into an error with retry and cancel. Retry switches it
				// back to progress and calls getAuthCode again with the same phone, so repeated
				// failures keep reusing one dialog.
				mSweetAlertDialog.setTitleRes(R.string.dialog_password_error);
				mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				mSweetAlertDialog.setConfirmRes(R.string.dialog_retry);
				mSweetAlertDialog.setCancelRes(R.string.dialog_cancel);

				mSweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						mSweetAlertDialog.setTitleRes(R.string.dialog_progress);
						mSweetAlertDialog.showCancelButton(false);
						mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
						getAuthCode(phone);
					}
				});
			}
		};
		Map<String, Object> params = new HashMap<>();
		params.put("phone", phone);
		GKHttpApi.getInstance().post(mContext, GKApi.POST_AUTH_CODE, params, GKApi.POST_AUTH_CODE, false, callback);
	}

	private void doLogin(final String phone, final String code) {
		// This local dialog shadows the mSweetAlertDialog field, so each login attempt owns its
		// own dialog and the code-request dialog is untouched.
		final SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleRes(R.string.dialog_progress);
		mSweetAlertDialog.setCancelable(false);
		mSweetAlertDialog.show();
		OnJsonHttpCallback callback = new OnJsonHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				// A null body shows a login error with only a cancel button, and nothing is saved.
				if (response == null) {
					mSweetAlertDialog.setTitleRes(R.string.login_error);
					mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					mSweetAlertDialog.setConfirmRes(R.string.dialog_cancel);
				} else {
					GKUtils.dazhi("登陆----" + response.toString());
					// Only a present "code" equal to 0 is treated as a wrong verification code. A
					// response without "code", or with any other value, falls through to the
					// success path.
					if (response.has("code")) {
						if (response.optInt("code") == 0) {
							mSweetAlertDialog.setTitleRes(R.string.login_error);
							mSweetAlertDialog.setContentText("验证码错误，请重新输入");
							mSweetAlertDialog.setConfirmRes(R.string.dialog_ok);
							mSweetAlertDialog.setConfirmClickListener(null);
							mSweetAlertDialog.setCancelText(null);
							mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
							return;
						}
					}
					// Order matters: user info is saved before UserInfoEvent is posted and before
					// GKUtils.isUserInfoNeedSync is checked below.
					LoginTools.saveUserInfoOnLoginSuccessed(response, false);
					EventBus.getDefault().post(new UserInfoEvent());

					GKUtils.initPush(getApplicationContext());

					// Lottery steps run only when the stored flag is on. The install request is
					// skipped once "install_lottery" has been recorded, which postInstallLottery
					// sets.
					boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable", false);
					if (isLotteryEnable) {
						LotteryUtils.loadLotteryInfo(mContext);
						EventBus.getDefault().post(new WebCallbackEvent());

						boolean isInstallLottery = GKPreferences.getBoolean("install_lottery", false);
						if (!isInstallLottery) {
							postInstallLottery();
						}

					}

					mSweetAlertDialog.dismissWithAnimation();
					// The next screen is chosen by the sync check: main when no sync is needed,
					// otherwise the user-info sync screen. This activity is then finished with a
					// slide-out animation.
					if (!GKUtils.isUserInfoNeedSync()) {
						startActivity(new Intent(mContext, com.prirotia.ui.main.GKMainActivity.class));
					} else {
						startActivity(new Intent(mContext, GKUserInfoSyncPager.class));
					}
					finish();
					overridePendingTransition(0, R.anim.translate_bottom_out);
				}
			}

			@Override
			public void onFailure(VolleyError error, boolean isTokenExpired) {
				// Failure turns the dialog into a warning. Retry dismisses it and calls doLogin
				// again with the same phone and code, which builds a fresh dialog.
				mSweetAlertDialog.setTitleRes(R.string.login_error);
				mSweetAlertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				mSweetAlertDialog.setConfirmRes(R.string.dialog_retry);
				mSweetAlertDialog.setCancelRes(R.string.dialog_cancel);

				mSweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						doLogin(phone, code);
					}
				});
			}
		};
		Map<String, Object> params = new HashMap<>();
		params.put("phone", phone);
		params.put("verify_code", code);
		params.put("auth", "token");
		params.put("client_version", GKUtils.getVersion(this));
		params.put("device_name", Build.MODEL);
		// "os" is sent as the fixed string "1", and os_version is the SDK level converted to a
		// string.
		params.put("os", "1");
		params.put("os_version", Build.VERSION.SDK_INT + "");

		GKHttpApi.getInstance().post(this, GKApi.POST_LOGIN, params, "POST_LOGIN", false, callback);
	}

	/**
	 * Fire-and-forget request made after login. The "install_lottery" flag is set only when the
	 * reply's code is 0 or 49006. A missing "code" reads as 0 through optInt, so it also sets the
	 * flag. Other codes, null bodies and failures leave it unset, so the request is retried on a
	 * later login.
	 */
	private void postInstallLottery() {
		Map<String, Object> params = new HashMap<>();
		params.put("lottery_type", 1);

		GKHttpApi.getInstance().post(mContext, GKApi.WX_LOTTERY, params, "WX_LOTTERY", true, new OnJsonHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					int code = response.optInt("code");
					if (code == 0 || 49006 == code) {
						GKPreferences.putBoolean("install_lottery", true);
						Log.i("postInstallLottery", response.optString("detail"));
					}
				}
			}

			@Override
			public void onFailure(VolleyError error, boolean isTokenExpired) {
				Log.e("postInstallLottery", "onFailure", error);
			}
		});
	}

}
