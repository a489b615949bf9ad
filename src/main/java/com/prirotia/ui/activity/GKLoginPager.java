/*
 * Runs a sign-in screen that takes a phone number and an SMS code. Tapping the get-code button
 * strips the country prefix, shows a progress dialog kept in a field and requests a code. On
 * success it disables the button and starts a 60-second countdown that enables it again. Tapping
 * the login area checks both inputs and calls doLogin, which posts them with device details. A
 * good reply stores the user data, posts events, may report a lottery install, then opens the main
 * screen and closes this one, and onDestroy cancels the tagged requests and the timer.
 */
package com.prirotia.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.prirotia.R;
import com.prirotia.app.BaseActivity;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.UserInfoEvent;
import com.prirotia.events.WebCallbackEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;
import com.prirotia.im.utils.OnIMLoginStatusListener;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.LoginTools;
import com.prirotia.utils.LotteryUtils;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.gikoo5lib.widget.KeyboardListenRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆页面
 */
public class GKLoginPager extends BaseActivity implements View.OnClickListener {
    /**
     * Scrolled by changeScrollView when the keyboard listener reports state -3.
     */
    private ScrollView mScrollView;

    /**
     * Starts login when tapped, and its height also sets how far changeScrollView scrolls.
     */
    private RelativeLayout mLoginClickLayout;

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    /**
     * Disabled once a code is sent and enabled again only by the timer's onFinish.
     */
    private TextView mGetCodeTv;

    /**
     * Created in initViews and used only to delay the scroll.
     */
    private Handler mHandler;
    /**
     * Started after a code is sent, cancelled in onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * Assigned in onClick before getPhoneVerifyCode runs, because that method's callbacks and its
     * retry all use this same instance.
     */
    private SweetAlertDialog mSweetAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_login_pager);

        initViews();
    }

    private void initViews() {
        mHandler = new Handler();

        mLoginClickLayout = (RelativeLayout) findViewById(R.id.login_click_layout);
        mGetCodeTv = (TextView) findViewById(R.id.get_code_tv);

        mLoginClickLayout.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);

        mPhoneEdit = (EditText) findViewById(R.id.login_phone_edt);

        // Fills in the last saved phone number and puts the cursor at its end; the empty default
        // keeps length() working when nothing is stored.
        String phone = GKPreferences.getString("phone", "");
        mPhoneEdit.setText(phone);
        mPhoneEdit.setSelection(phone.length());

        mCodeEdit = (EditText) findViewById(R.id.login_psw_edt);

        // Counts 60000 ms down in ticks of 1000 ms.
        mTimer = new CountDownTimer(60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                mGetCodeTv.setTextColor(Color.parseColor("#999999"));
                // Shows whole seconds left, cut down by integer division, so 41500 ms shows as 41.
                mGetCodeTv.setText(getString(R.string.password_send, millisUntilFinished / 1000));
            }

            public void onFinish() {
                mGetCodeTv.setTextColor(Color.parseColor("#000000"));
                mGetCodeTv.setEnabled(true);
                mGetCodeTv.setText(R.string.get_password);
            }
        };

        mScrollView = (ScrollView) findViewById(R.id.root_scroll);
        KeyboardListenRelativeLayout relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.root_layout);
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Only state -3 triggers the scroll, and every other state is ignored.
                switch (state) {
                    case -3:
                        changeScrollView();
                        break;

                }
            }
        });
    }

    private void changeScrollView() {
        // The scroll runs 200 ms after the keyboard event, to a y offset of three times the login
        // area's height, so a 120 px area scrolls to 360.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, mLoginClickLayout.getHeight() * 3);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // A click that GKUtils.isViolentClick rejects does nothing at all.
        if (!GKUtils.isViolentClick()) {
            if (v == mLoginClickLayout) {
                String phoneNum = mPhoneEdit.getText().toString().trim();
                String realMobiles = phoneNum;

                // Strips a country prefix, so both 8613812345678 and +8613812345678 become
                // 13812345678; a leading plus fails the first test, which lets the second branch
                // catch it, and the edit box is left as typed.
                if (phoneNum.startsWith("86")) {
                    realMobiles = phoneNum.substring(2, phoneNum.length());
                } else if (phoneNum.startsWith("+86")) {
                    realMobiles = phoneNum.substring(3, phoneNum.length());
                }

                String verifyCode = mCodeEdit.getText().toString().trim();

                // 检查数据的合法性
                if (!GKUtils.isValidPhoneNumberFormat(realMobiles)) {
                    new SweetAlertDialog(GKLoginPager.this, SweetAlertDialog.WARNING_TYPE).setTitleText("请输入有效的手机号码").show();
                } else if (TextUtils.isEmpty(verifyCode)) {
                    new SweetAlertDialog(GKLoginPager.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleRes(R.string.login_password_empty).show();
                } else {
                    doLogin(realMobiles, verifyCode);
                }
            } else if (v == mGetCodeTv) {
                String phoneNum = mPhoneEdit.getText().toString().trim();
                String realMobiles = phoneNum;

                // Strips the prefix as the login branch does, but also writes the stripped number
                // back into the edit box.
                if (phoneNum.startsWith("86")) {
                    realMobiles = phoneNum.substring(2, phoneNum.length());
                    mPhoneEdit.setText(realMobiles);
                } else if (phoneNum.startsWith("+86")) {
                    realMobiles = phoneNum.substring(3, phoneNum.length());
                    mPhoneEdit.setText(realMobiles);
                }

                // The field dialog has to exist before the request, since both callbacks read
                // mSweetAlertDialog.
                if (GKUtils.isValidPhoneNumberFormat(realMobiles)) {
                    mSweetAlertDialog = new SweetAlertDialog(GKLoginPager.this, SweetAlertDialog.PROGRESS_TYPE)
                            .setTitleRes(R.string.dialog_progress);
                    mSweetAlertDialog.setCancelable(false);
                    mSweetAlertDialog.show();
                    getPhoneVerifyCode(realMobiles);
                } else {
                    new SweetAlertDialog(GKLoginPager.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleRes(R.string.login_phone_invalid).show();
                }
            }
        }
    }

    /**
     * Posts the phone, using the endpoint constant as the request tag that onDestroy cancels. On
     * failure the same dialog turns into an error with retry, and retry turns it back into
     * progress and calls this method again with the same phone, so repeated failures keep using
     * one dialog.
     */
    private void getPhoneVerifyCode(final String phone) {
        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.i("VerifyCode", "code-----" + response);
                mSweetAlertDialog.dismissWithAnimation();
                // The button stays disabled until the countdown's onFinish.
                mGetCodeTv.setEnabled(false);
                mTimer.start();
                Toast.makeText(GKLoginPager.this, R.string.dialog_password_send, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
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

                        getPhoneVerifyCode(phone);
                    }
                });
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);

        GKHttpApi.getInstance().post(this, GKApi.POST_AUTH_CODE, params, GKApi.POST_AUTH_CODE, false, callback);
    }

    /**
     * Creates a local progress dialog that hides the field of the same name, so the code dialog
     * and the login dialog stay separate.
     */
    private void doLogin(final String phone, final String code) {
        final SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(GKLoginPager.this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleRes(R.string.dialog_progress);
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.show();

        OnJsonHttpCallback callback = new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null body shows a login error with a cancel label, and the dialog stays open.
                if (response == null) {
                    mSweetAlertDialog.setTitleRes(R.string.login_error);
                    mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    mSweetAlertDialog.setConfirmRes(R.string.dialog_cancel);
                } else {
                    GKUtils.dazhi("登陆----" + response.toString());
                    // 登陆失败：后台会返回一个Code-失败的报错代码，以及一个提示用户信息
                    if (response.has("code") && response.optInt("code") == 0) {
                        mSweetAlertDialog.setTitleRes(R.string.login_error);
                        mSweetAlertDialog.setContentText(response.optString("detail"));
                        mSweetAlertDialog.setConfirmRes(R.string.dialog_ok);
                        mSweetAlertDialog.setConfirmClickListener(null);
                        mSweetAlertDialog.setCancelText(null);
                        mSweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    } else {
                        // Saves the user data and posts UserInfoEvent before push setup and before
                        // the steps below read preferences.
                        LoginTools.saveUserInfoOnLoginSuccessed(response, false);

                        EventBus.getDefault().post(new UserInfoEvent());

                        GKUtils.initPush(getApplicationContext());

                        // 开启了抽奖时加载抽奖信息
                        boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable", false);
                        if (isLotteryEnable) {
                            LotteryUtils.loadLotteryInfo(GKLoginPager.this);
                            EventBus.getDefault().post(new WebCallbackEvent());

                            boolean isInstall = GKPreferences.getBoolean("install_lottery", false);
                            if (!isInstall) {
                                postInstallLottery();
                            }
                        }

                        // 设置IM昵称
                        String userRealname = GKPreferences.getString("real_name", null);
                        IMHelper.getInstance().setCurrentUserNickName(userRealname);

                        // Opens the main screen, dismisses the dialog, finishes this screen, then
                        // replaces the exit animation with a slide out.
                        startActivity(new Intent(GKLoginPager.this, com.prirotia.ui.main.GKMainActivity.class));
                        mSweetAlertDialog.dismissWithAnimation();
                        finish();
                        overridePendingTransition(0, R.anim.translate_bottom_out);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                // A network failure shows a warning with retry; retry dismisses this dialog and
                // calls doLogin again, which builds a new one.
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

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("verify_code", code);
        // Besides the phone and code, the request sends the app version, the device model, a fixed
        // os value of "1" and the SDK level as a string.
        params.put("auth", "token");
        params.put("client_version", GKUtils.getVersion(this));
        params.put("device_name", Build.MODEL);
        params.put("os", "1");
        // Concatenating with an empty string turns the int SDK level into text, so 30 becomes
        // "30".
        params.put("os_version", "" + Build.VERSION.SDK_INT);

        // Tagged POST_LOGIN, the same string onDestroy uses to cancel it.
        GKHttpApi.getInstance().post(this, GKApi.POST_LOGIN, params, "POST_LOGIN", false, callback);
    }

    /**
     * Reports a lottery install with type 1. A reply code of 0 or 49006 sets install_lottery so
     * later logins skip it, while other codes, a null body or a failure leave the flag unset, so
     * the next login tries again.
     */
    private void postInstallLottery() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lottery_type", 1);
        GKHttpApi.getInstance().post(this, GKApi.WX_LOTTERY, params, "WX_LOTTERY", true,
                new OnJsonHttpCallback() {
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

    /**
     * Logs in to the IM server with the stored credentials and no progress display; a failed login
     * does nothing.
     */
    private void initEaseIMChatEnv() {
        String username = GKPreferences.getString("ease_username", null);
        String password = GKPreferences.getString("ease_password", null);

        IMParams imParams = new IMParams();
        imParams.setUsername(username);
        imParams.setPassword(password);
        imParams.setShowLoginProgress(false);
        IMHelper.getInstance().loginIMServer(this, imParams, new OnIMLoginStatusListener() {
            @Override
            public void onLoginSuccess() {
                //加载群组&会话信息
                new Thread(new IMInitRunnable()).start();
            }

            @Override
            public void onLoginFailed() {
            }
        });
    }

    class IMInitRunnable implements Runnable {

        @Override
        public void run() {
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending code and login requests by the tags they were posted with, and stops the
        // countdown so it no longer changes the button after the screen is gone.
        GKHttpApi.getInstance().cancelAll(GKApi.POST_AUTH_CODE);
        GKHttpApi.getInstance().cancelAll("POST_LOGIN");
        mTimer.cancel();
        super.onDestroy();
    }
}
