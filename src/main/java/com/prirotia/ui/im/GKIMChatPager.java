/*
 * Hosts a chat fragment with one counterpart, under a header that shows the position, salary, a
 * call button and a share button. onCreate reads the counterpart id, display name and application
 * id from the launching intent. For the counterpart stored under little_gikooer_im_id it adds the
 * fragment at once; otherwise it fetches position data and adds the fragment only in the request
 * callbacks. The response is kept in mJSON and its store, company, job and position fields are
 * copied into string fields, which the click, call and share handlers later read. Offer replies
 * post feedback and then either send an automatic message or close the screen, and share results
 * return through onActivityResult into doShare.
 */
package com.prirotia.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.hyphenate.ui.ChatFragment;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;
import com.prirotia.reactnative.GKReactNativeController;
import com.prirotia.reactnative.GKReactNativePackage;
import com.prirotia.ui.main.GKMainActivity;
import com.prirotia.ui.webview.GKLotteryPager;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.IMClickListener;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.GKIMAnimUtils;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKShareUtils;
import com.hyphenate.easeui.utils.GKUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, close, preview, call, share and position views;
 * onClick tells them apart by object identity.
 */
public class GKIMChatPager extends FragmentActivity implements View.OnClickListener {
	/**
	 * Static, and assigned this in onCreate, so it refers to the most recently created instance of
	 * this screen.
	 */
	public static Activity mCotext;
	private TextView mChatTitle;
	private TextView mBackTv;
	private ImageView mChatCloseBtn;
	private EaseChatFragment mChatFragment;
	/**
	 * Counterpart id from the userId extra; it fills the position request URL and is compared
	 * against incoming intents in onNewIntent.
	 */
	private String mToChatUsername;
	private String mToChatDisplayname;
	/**
	 * Taken from extend_attr_message_tag. It is the application id in offer feedback and call
	 * reports, the message tag of automatic messages, and positionId in share events.
	 */
	private String mApplicationID;
	private View mPreviewLayout;
	private View mPreviewBtn;
	private boolean mIsFromNotifcation;
	private boolean mIsRobotInterview;
    ImageView mRecommand;
    TextView mPositionTV;
    TextView mSalary_money_TV;
    ImageView mSalaryTypeImg;
    RelativeLayout mPositionLayout;
	private View mCallBtn;
	private View mShareBtn;
	/**
	 * Position response; it stays null on the little_gikooer path and when the request fails or
	 * returns null, and in that case sendAnewMessage does nothing.
	 */
	private JSONObject mJSON;
	private boolean isOpenContact = false;
	private boolean mIsFormDetailBack = false;
	/**
	 * Set only when store_info exists; it is the text of the call dialog and the number dialled.
	 */
	private String mStoreContact;
	/**
	 * These fields and the three below are filled from company_info, store_info, job_info and
	 * position_info; each becomes an empty string when its object is absent and stays null until a
	 * response arrives.
	 */
	private String mDomain;
	private String mStoreId;
	private String mStoreName;
	private String mJobId;
	private String mPositionName;
	private String mBrandName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mCotext = this;
		setContentView(R.layout.gk_imchat_pager);
		// Forces the window to full width and height after the content view is set.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mPreviewLayout = findViewById(R.id.layout_preview);
		// Consumes every touch on the preview overlay, so while it is visible taps don't reach the
		// views beneath it.
		mPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mPreviewBtn = findViewById(R.id.btn_preview);
		mPreviewBtn.setOnClickListener(this);
		mChatTitle = (TextView) findViewById(R.id.im_title_txt);
		mBackTv = (TextView) this.findViewById(R.id.im_back_txt);
		mChatCloseBtn = (ImageView) this.findViewById(R.id.im_close_btn);
		mCallBtn = this.findViewById(R.id.layout_call);
		mCallBtn.setOnClickListener(this);
		mShareBtn = this.findViewById(R.id.layout_share);
		mShareBtn.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
		mChatCloseBtn.setOnClickListener(this);
		mPositionLayout = (RelativeLayout) this.findViewById(R.id.rl_position);
		mRecommand= (ImageView) this.findViewById(R.id.img_recommand);
		mPositionTV= (TextView) this.findViewById(R.id.tv_position_name);
		mSalary_money_TV=(TextView) this.findViewById(R.id.tv_position_money);
		mSalaryTypeImg=(ImageView) this.findViewById(R.id.img_money_type);
		mPositionLayout.setOnClickListener(this);
		mPositionLayout.setVisibility(View.GONE);
		// Extra keys are matched as exact strings, spelling included, against what the sender put
		// in the intent.
		mIsFromNotifcation = getIntent().getBooleanExtra("is_from_notifocation", false);
		mToChatUsername = getIntent().getStringExtra("userId");
		mToChatDisplayname = getIntent().getStringExtra("extend_attr_to_displayname");
		mApplicationID = getIntent().getStringExtra("extend_attr_message_tag");
		mIsRobotInterview = getIntent().getBooleanExtra("robot_mode", false);
		// A missing display name or the literal text "null" falls back to the default recruiter
		// name resource, which also becomes the title.
		if (TextUtils.isEmpty(mToChatDisplayname) || "null".equals(mToChatDisplayname)) {
			mToChatDisplayname = this.getString(R.string.recruiter_name_defualt);
		}
		mChatTitle.setText(mToChatDisplayname);
		// Created before setIMListClickListener because that method attaches the listener to this
		// instance; it joins the container later.
		mChatFragment = new ChatFragment();
		setIMListClickListener();
        // Chats with the id stored under little_gikooer_im_id skip the position request: call and
        // share are hidden and the fragment gets the unmodified intent extras.
        final String gikoo_little=GKPreferences.getString("little_gikooer_im_id","");
        if(gikoo_little.equals(mToChatUsername)){
            mCallBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
            mChatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, mChatFragment).commitAllowingStateLoss();
        }else {
            // In this branch the chat appears only once the position request's success or failure
            // callback adds the fragment.
            getPositonDatas();
        }
		mIsFormDetailBack = getIntent().getBooleanExtra(
				"cace_to_user_cace", false);
	}

	/**
	 * 添加IM聊天DETAIL监听
	 */
	private void setIMListClickListener() {

		// Receives clicks from inside the chat messages; the offer callbacks share doAppyFeedBack
		// and differ only in the reply code.
		IMClickListener mClickListener = new IMClickListener() {
			@Override
			public void clickStore() {
				if (mJSON != null) {
					String id = mStoreId;
					if (!TextUtils.isEmpty(id)) {
					}
				}
			}

			@Override
			public void clickRefuseOffer() {
				doAppyFeedBack(0);
			}

			// The job id comes from appid when it is non-empty, else from mJobId once a position
			// response has loaded; with neither, nothing happens.
			@Override
			public void clickPosition(String appid, int flag) {
				GKUtils.dazhi("打开岗位详情页------" + appid);
				// Cleared first, so if building the event JSON throws, the four keys stay empty
				// rather than keeping earlier values.
				GKPreferences.putString("cace_to_user_id", "");
				GKPreferences.putString("cace_to_user_name", "");
				GKPreferences.putString("cace_to_user_icon", "");
				GKPreferences.putString("cace_to_user_app_id", "");
				if (!TextUtils.isEmpty(appid)) {
					try {
						JSONObject js = new JSONObject();
						js.put("jobId", appid);
						js.put("jobFrom", EaseConstant.JOB_FROM.FROM_IM);
						GKReactNativePackage gkPackage = GKReactNativeController
								.getController().getGKReactNativePackage();
						// Common event 0 carries jobId and jobFrom to the React Native side before
						// GKMainActivity is started.
						gkPackage.getRNEvent().sendCommonEvent(
								0, js.toString());
						startActivity(new Intent(GKIMChatPager.this,
								GKMainActivity.class));
						// Each cace_to_user_* key is copied from the matching little_gikooer_im_*
						// preference, and the id fills both the user id and the app id keys.
						GKPreferences.putString("cace_to_user_id",
								GKPreferences.getString("little_gikooer_im_id"));
						GKPreferences.putString(
								"cace_to_user_name",
								GKPreferences
										.getString("little_gikooer_im_username"));
						GKPreferences.putString(
								"cace_to_user_icon",
								GKPreferences
										.getString("little_gikooer_im_icon"));
						GKPreferences.putString(
								"cace_to_user_app_id",
								GKPreferences
										.getString("little_gikooer_im_id"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (mJSON != null) {
					String id = mJobId;
					if (!TextUtils.isEmpty(id)) {
						try {
							JSONObject js = new JSONObject();
							js.put("jobId", id);
							js.put("jobFrom", EaseConstant.JOB_FROM.FROM_IM);
							GKReactNativePackage gkPackage = GKReactNativeController
									.getController().getGKReactNativePackage();
							gkPackage.getRNEvent().sendCommonEvent(
									0, js.toString());
							startActivity(new Intent(GKIMChatPager.this,
									GKMainActivity.class));
							GKPreferences.putString("cace_to_user_id",
									GKPreferences
											.getString("little_gikooer_im_id"));
							GKPreferences
									.putString(
											"cace_to_user_name",
											GKPreferences
													.getString("little_gikooer_im_username"));
							GKPreferences.putString(
									"cace_to_user_icon",
									GKPreferences
											.getString("little_gikooer_im_icon"));
							GKPreferences.putString(
									"cace_to_user_app_id",
									GKPreferences
											.getString("little_gikooer_im_id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void clickAcceptOffer() {
				doAppyFeedBack(1);
			}

			@Override
			public void clickShare() {
			}/* 分享 */

			@Override
			public void clickWebDetail(JSONObject jsonObject) {
				// Maps title, subtitle, ref_url and head_img_url onto share_* extras; optString
				// turns missing keys into empty strings.
				Intent intent=new Intent(GKIMChatPager.this,GKLotteryPager.class);
				intent.putExtra("share_title",jsonObject.optString("title"));
				intent.putExtra("share_content",jsonObject.optString("subtitle"));
				intent.putExtra("share_url",jsonObject.optString("ref_url"));
				intent.putExtra("share_icon",jsonObject.optString("head_img_url"));
				startActivity(intent);
			}// 小哥的详情页面
		};
		// In every path through onCreate the listener is attached before the fragment is added to
		// the container.
		mChatFragment.setIMClickListener(mClickListener);
	}

	/**
	 * 接受Offer或拒绝Offer
	 *
	 * @param type 1 接受，0 拒绝
	 */
	private void doAppyFeedBack(final int type) {
		// The progress dialog is dismissed in both the success and the failure callback.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(GKIMChatPager.this);
		builder.content("撤销中,请稍候...");
		builder.progress(true, 0);
		builder.theme(Theme.DARK);
		builder.progressIndeterminateStyle(false);
		final MaterialDialog dialog = builder.build();
		dialog.show();
		// Accepting sends the application id with reply_code 1; rejecting sends reply_code 0 plus
		// reply_reason 1.
		Map<String, Object> params = new HashMap<>();
		params.put("application", mApplicationID); // 申请ID
		params.put("reply_code", type); // 回复状态
		if (type == 0) {
			params.put("reply_reason", 1); // 回复理由
		}
		GKHttpApi.getInstance().post(this, GKApi.EVENT_FEEDBACK, params,
				"EVENT_FEEDBACK",true, new OnJsonHttpCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						dialog.dismiss();
						// Accepting keeps the screen open, sends the accept-offer automatic
						// message and refreshes the chat list; rejecting shows a toast and closes
						// with the slide-out animation.
						if (type == 1) {
							sendAnewMessage(1);
							mChatFragment.reFreshIMList(true);// 刷新列表
						} else {
							Toast.makeText(GKIMChatPager.this, "已自动帮你撤销该申请",
									Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.slide_in_from_left,
									R.anim.slide_out_to_right);
						}
					}

					@Override
					public void onFailure(VolleyError error,
										  boolean isTokenExpired) {
						dialog.dismiss();
						Toast.makeText(GKIMChatPager.this, "反馈失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Needs a loaded response containing manager_huanxin_info, though only that object's presence
	 * is checked. The sender's credentials, avatar and name come from preferences, and the
	 * recipient from this screen's fields. Type 0 sends the new-job text with position_name filled
	 * in, 1 sends the accept-offer text, and any other value builds the params but sends nothing.
	 */
	public void sendAnewMessage(int anewType) {
		if (mJSON != null) {
			JSONObject realIMJson = mJSON.optJSONObject("manager_huanxin_info");
			if (realIMJson != null) {
				IMParams imParams = new IMParams();
				imParams.setUsername(GKPreferences.getString(
						"ease_username", ""));// 用户名
				imParams.setPassword(GKPreferences.getString(
						"ease_password", ""));// 密码
				imParams.setTouser(mToChatUsername);
				imParams.setTouserAvatar(getIntent().getStringExtra(
						"extend_attr_to_avatar"));
				imParams.setTouserDisplayname(mToChatDisplayname);
				imParams.setMessageTagId(mApplicationID);
				imParams.setUserAvatar(GKPreferences.getString(
						"icon", ""));// 头像
				imParams.setDisplayname(
						GKPreferences.getString("real_name", ""));
				imParams.setShowLoginProgress(false);
				if (anewType == 0) {
					IMHelper.getInstance().sendAutoIMMessage(
							GKIMChatPager.this,
							imParams,
							this.getString(R.string.auto_message_new_job,
									mJSON.optString("position_name")));
				} else if (anewType == 1) {
					IMHelper.getInstance().sendAutoIMMessage(
							GKIMChatPager.this,
							imParams,
							this.getString(R.string.auto_message_accept_offer));
				}
			}
		}
	}

	// 获取岗位ID，获取岗位信息
	private void getPositonDatas() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(GKIMChatPager.this);
		builder.content("数据加载中，请稍候...");
		builder.progress(true, 0);
		builder.theme(Theme.DARK);
		builder.progressIndeterminateStyle(false);
		final MaterialDialog dialog = builder.build();
		dialog.show();
		// The URL is GET_IM_POSITION_DATA formatted with the application id and then the
		// counterpart id. The tag lets onDestroy cancel the request, and each callback outcome
		// dismisses the dialog and adds the chat fragment.
		GKHttpApi.getInstance().get(
				GKIMChatPager.this,
				String.format(GKApi.GET_IM_POSITION_DATA, mApplicationID,
						mToChatUsername), "GET_IM_POSITON_DATA",
				new OnJsonHttpCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						dialog.dismiss();
						// A null response still opens the chat but without position data; the
						// header stays hidden as onCreate left it.
						if (response == null) {
							mChatFragment.setArguments(getIntent().getExtras());
							getSupportFragmentManager()
									.beginTransaction()
									.add(R.id.container, mChatFragment)
									.commitAllowingStateLoss();
						} else {
							mJSON = response;
							JSONObject store = mJSON.optJSONObject("store_info");
							if (store != null) {
								// The call button shows only when open_contact is true and
								// store_contact is non-empty; without store_info its visibility is
								// left as the layout set it.
								isOpenContact = store.optBoolean("open_contact");
								mStoreContact = store.optString("store_contact");
								if (isOpenContact
										&& !GKUtils.isStringEmpty(mStoreContact)) {
									mCallBtn.setVisibility(View.VISIBLE);
								} else {
									mCallBtn.setVisibility(View.GONE);
								}
							}
							GKUtils.dazhi("GET_IM_positon_data------>" +mJSON.toString());
							mPositionLayout.setVisibility(View.VISIBLE);
							//刷新申请状态
                            if(mJSON.optInt("status")==EaseConstant.ApplyStatusCode.STATUS_HIRED){
                                mRecommand.setBackgroundResource(R.drawable.ic_was_employ);
                            }
							mPositionTV.setText(mJSON.optString("position_name"));
							//刷新显示薪资
							JSONObject data=mJSON.optJSONObject("salary_info");
							// A missing nested object reads as an empty one, as a missing field does.
							if (data == null) data = new JSONObject();
							int type=data.optInt("salary_type",0);
							int min=data.optInt("min_salary",0);
							int max=data.optInt("max_salary",0);
							// The hour, month and day types print the min to max range in yuan
							// through concatSalary and pick the matching icon; any other type
							// shows salary_text and hides the icon.
							switch (type){
								case EaseConstant.SALARY.TYPE_HOUR:
									mSalary_money_TV.setText(GKUtils.concatSalary(min,max,"元"));
									mSalaryTypeImg.setBackgroundResource(R.drawable.ic_salary_type_hour);
									break;
								case EaseConstant.SALARY.TYPE_MONTH:
									mSalary_money_TV.setText(GKUtils.concatSalary(min,max,"元"));
									mSalaryTypeImg.setBackgroundResource(R.drawable.ic_salary_type_month);
									break;
								case EaseConstant.SALARY.TYPE_DAY:
									mSalary_money_TV.setText(GKUtils.concatSalary(min,max,"元"));
									mSalaryTypeImg.setBackgroundResource(R.drawable.ic_salary_type_day);
									break;
								default:
									mSalary_money_TV.setText(data.optString("salary_text"));
									mSalaryTypeImg.setVisibility(View.GONE);
									break;
							}
							JSONObject company = mJSON.optJSONObject("company_info");
							JSONObject job = mJSON.optJSONObject("job_info");
							JSONObject position = mJSON.optJSONObject("position_info");
							mDomain = company == null ? "" : company.optString("company_domain");
							mBrandName = company == null ? "" : company.optString("brand_name");
							mStoreId = store == null ? "" : store.optString("id");
							mStoreName = store == null ? "" : store.optString("name");
							mJobId = job == null ? "" : job.optString("id");
							mPositionName = position == null ? "" : position.optString("position_name");

							// The raw response is added to the launching intent as positon_data,
							// so the fragment's arguments carry it with the other extras.
							Intent intent = getIntent();
							intent.putExtra("positon_data", mJSON.toString());
							mChatFragment.setArguments(intent.getExtras());
							getSupportFragmentManager()
									.beginTransaction()
									.add(R.id.container, mChatFragment)
									.commitAllowingStateLoss();

							// The shake runs only while the share button is visible, which this
							// path leaves as the layout set it.
							if (mShareBtn.getVisibility() == View.VISIBLE) {
								GKIMAnimUtils.shakeShareView(findViewById(R.id.share_pig));
							}
							// The new-job automatic message goes out only when checkIsNewChat
							// reports this application and counterpart pair as new, after the
							// fragment is added.
							if (GKUtils.checkIsNewChat(mApplicationID,
                                    mToChatUsername)) {
								sendAnewMessage(0);
							}
						}
					}

					@Override
					public void onFailure(VolleyError error,
										  boolean isTokenExpired) {
						// On failure the call button, share button and position header are hidden,
						// and the chat opens with the plain intent extras.
						dialog.dismiss();
						mCallBtn.setVisibility(View.GONE);
						mShareBtn.setVisibility(View.GONE);
						mPositionLayout.setVisibility(View.GONE);
						mChatFragment.setArguments(getIntent().getExtras());
						getSupportFragmentManager().beginTransaction()
								.add(R.id.container, mChatFragment)
								.commitAllowingStateLoss();
					}
				});
	}

	/**
	 * 记录首次进入IM的预览标记
	 */
	private void showIMSharePreview() {
		// The flag is kept per candidate by appending candidate_id to the key. The first call
		// finds the default true and stores false, so later calls for the same candidate change
		// nothing.
		String candidateId = GKPreferences.getString(
				"candidate_id", "");
		boolean isFirstIm = GKPreferences.getBoolean(
				"is_im_first_" + candidateId, true);
		if (isFirstIm) {
			GKPreferences.putBoolean("is_im_first_"
					+ candidateId, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清空通知
		EaseUI.getInstance().getNotifier().reset();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// make sure only one chat activity is opened
		String username = intent.getStringExtra("userId");
		// The same userId keeps this instance; a different one finishes it and starts a fresh
		// screen from the new intent, so fields from the old chat are never reused.
		if (mToChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// 取消网络请求
		GKHttpApi.getInstance().cancelAll("GET_IM_POSITON_DATA");
		// Wrapped in a catch so that a failure to reach the React Native layer cannot stop
		// super.onDestroy from running.
		try {
			GKReactNativePackage gkPackage = GKReactNativeController
					.getController().getGKReactNativePackage();
			gkPackage.getRNEvent()
					.sendRefreshApplyPagerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses the preview overlay, and only when the overlay is hidden does the
		// fragment handle back.
		if (mPreviewLayout.getVisibility() == View.VISIBLE) {
			mPreviewLayout.setVisibility(View.GONE);
		} else {
			mChatFragment.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mChatCloseBtn || v == mBackTv) {
			// Only robot interviews set is_updated and show_ongoing_data before the screen closes.
			if (mIsRobotInterview) {
				GKPreferences.putBoolean("is_updated", true);
				GKPreferences.putBoolean("show_ongoing_data", true);
			}
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
		} else 	if (v == mPreviewBtn) {
			mPreviewLayout.clearAnimation();
			mPreviewLayout.setVisibility(View.GONE);
		} else 	if (v == mPositionLayout) {
			// A missing job_info or a missing job_status counts as open; only an explicit false
			// shows the closed-position dialog.
			JSONObject job = mJSON.optJSONObject("job_info");
			boolean isCanJump = job == null || job.optBoolean(
					"job_status", true);
			if (!isCanJump) {// 岗位已停招，不跳转
				new MaterialDialog.Builder(GKIMChatPager.this).title("提示")
						.content("该岗位暂不招聘了，暂时无法查看岗位详情。").positiveText("好的")
						.show();
			} else {
				try {
					try {
						// Unlike clickPosition, this path points the cace_to_user_* keys at the
						// current counterpart and application, and it finishes this screen instead
						// of starting GKMainActivity.
						GKPreferences.putString("cace_to_user_id", "");
						GKPreferences.putString("cace_to_user_name", "");
						GKPreferences.putString("cace_to_user_icon", "");
						GKPreferences.putString("cace_to_user_app_id", "");
						JSONObject js = new JSONObject();
						js.put("jobId", mJobId);
						js.put("jobFrom", EaseConstant.JOB_FROM.FROM_IM);
						GKReactNativePackage gkPackage = GKReactNativeController
								.getController().getGKReactNativePackage();
						gkPackage.getRNEvent().sendCommonEvent(
								0, js.toString());
						GKPreferences.putString("cace_to_user_id",
								mToChatUsername);
						GKPreferences.putString("cace_to_user_name",
								mToChatDisplayname);
						GKPreferences.putString("cace_to_user_icon",
								getIntent().getStringExtra(
										"extend_attr_to_avatar"));
						GKPreferences.putString("cace_to_user_app_id",
								mApplicationID);
						finish();
						overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else 	if (v == mCallBtn) {
			// Confirming first reports the call to the server, with no callback, and then dials
			// mStoreContact through ACTION_CALL in a new task.
			new MaterialDialog.Builder(GKIMChatPager.this).title("是否要拨打店长电话")
					.content(mStoreContact).positiveText("拨打")
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
							reportCall();
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mStoreContact));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							GKIMChatPager.this.startActivity(intent);
						}
					}).negativeText("取消").show();
		} else 	if (v == mShareBtn) {
			try {
				// 打开分享拾程窗
				Intent it = new Intent(this, GKShareActivity.class);
				it.putExtra("is_show_cover", true);
				it.putExtra("param_is_from_im", true);
				it.putExtra("param_cover_res", "collect_praise_pic");
				// The request code must match the check in onActivityResult, or the share result
				// is ignored.
				startActivityForResult(it, GKShareActivity.REQUEST_CODE);

				// The statistics event is recorded after the share screen starts and carries the
				// job id with a fixed element id and label.
				Map<String, Object> extra = new HashMap<String, Object>();
				extra.put("job_id", mJobId);
				extra.put("element_id", "click_pig");
				extra.put("content", "IM中点击小猪");
				StatisticUtils.reportEvent(GKIMChatPager.class.getSimpleName(),
						extra);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Posts only application_id, with a null context, the loading flag false and no callback, so
	 * the outcome is never observed.
	 */
	public void reportCall() {
		JSONObject params = new JSONObject();
		try {
			params.put("application_id", mApplicationID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		GKHttpApi.getInstance().post(null, GKApi.POST_IM_CALL_EVENT, params,
				"post_call",false, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result for the share request code, with data present, goes on to share;
		// share_type is cast to SHARE_MEDIA.
		if (resultCode == RESULT_OK && GKShareActivity.REQUEST_CODE == requestCode) {
			if (data != null) {
				SHARE_MEDIA shareType = (SHARE_MEDIA) data
						.getSerializableExtra("share_type");
				// A missing share_code falls back to SHARE_WX, which maps to platform 1 below.
				int code = data.getIntExtra("share_code",
						GKShareActivity.SHARE_WX);
				doShare(shareType, code);
			}
		}
	}

	/**
	 * The defaults serve WeChat shares. The URL is SHARE_URL_PRIZE formatted with candidate id,
	 * name, icon, job id, brand, store and position, in that order. For example, QQ with name A
	 * and brand B sets the title to the fixed cheer text and the content to start with A正在申请B的工作,
	 * appends open_id=qq and channel=qq, and reports platform 3.
	 */
	private void doShare(SHARE_MEDIA share_MEDIA, int code) {
		String candidateId = GKPreferences.getString(
				"candidate_id", "");
		String userName = GKPreferences.getString(
				"real_name", "");
		String userIcon = GKPreferences.getString(
				"icon", "");
		String shareTitle = String.format("%s正在申请%s的工作，快帮TA加油打气！",
				userName, mBrandName);
		String shareContent = "马上打开本链接帮忙点赞吧，每收集一个赞，TA就能获得一份现金奖励！";
		String shareUrl = String.format(GKApi.SHARE_URL_PRIZE, candidateId,
				userName, userIcon, mJobId, mBrandName, mStoreName,
				mPositionName);
		// 如果是微博
		if (code == GKShareActivity.SHARE_SINA) {
			shareContent = String
					.format("#找工作求赞#我正在申请%s的工作，求各位朋友点赞打气！（分享自@示例求职）", mBrandName);
			shareUrl += "&open_id=weibo&channel=weibo";
		} else if (code == GKShareActivity.SHARE_QQ) {
			shareTitle = "快来帮忙加油打气:";
			shareContent = String.format(
					"%s正在申请%s的工作，马上打开本链接帮忙点赞吧，每收集一个赞，TA就能获得一份现金奖励！",
					userName, mBrandName);
			shareUrl += "&open_id=qq&channel=qq";
		}
		GKShareUtils.share(this, share_MEDIA, shareTitle, shareContent,
                R.drawable.ic_share_prize, shareUrl);
		// After the share call, common event 1 reports the domain, the store id and the
		// application id under positionId, together with the platform code.
		try {
			JSONObject js = new JSONObject();
			js.put("domain", mDomain);
			js.put("storeId", mStoreId);
			js.put("positionId", mApplicationID);
			// Platform mapping: SHARE_WX → 1, SHARE_WX_CIRCLE → 0, SHARE_SINA → 2, SHARE_QQ → 3. Any
			// other code sends the event with no platform key.
			if (code == GKShareActivity.SHARE_WX) {
				js.put("platform", 1);
			} else if (code == GKShareActivity.SHARE_WX_CIRCLE) {
				js.put("platform", 0);
			} else if (code == GKShareActivity.SHARE_SINA) {
				js.put("platform", 2);// 微博
			} else if (code == GKShareActivity.SHARE_QQ) {
				js.put("platform", 3);// QQ
			}
			GKReactNativePackage gkPackage = GKReactNativeController
					.getController().getGKReactNativePackage();
			gkPackage.getRNEvent().sendCommonEvent(1,
					js.toString());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
