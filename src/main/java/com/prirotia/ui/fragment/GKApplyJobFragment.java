/*
 * Shows one job application as a card: store photo, salary, position, store name, submit time and
 * a status icon, plus an optional interview or hire-event strip and a preview of the latest chat
 * message tagged with this application. newInstance flattens the application JSON into a Bundle of
 * strings and onCreate parses them back into fields. initViews, run from onViewCreated, binds
 * those fields and starts computeLatestIMMessage, which may log in to the chat server first and
 * then fills the three mJobIM* recruiter fields. openMessageWindow falls back to those fields when
 * it gets no explicit recipient, so it has no recruiter to use until the preview has run. EventBus
 * registration lasts from onViewCreated to onDestroyView.
 */
package com.prirotia.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.uikit.HXKitHelper;
import com.prirotia.R;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.events.ApplicationFeedBackEvent;
import com.prirotia.events.OpenIMEvent;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;
import com.prirotia.im.utils.OnIMLaunchListener;
import com.prirotia.im.utils.OnIMLoginStatusListener;
import com.prirotia.ui.activity.GKInterviewConfirmPager;
import com.prirotia.ui.activity.GKInterviewNotifyPager;
import com.prirotia.ui.activity.GKInterviewOvertimePager;
import com.prirotia.ui.activity.GKRevokeReasonPager;
import com.prirotia.ui.activity.GKStoreDetailPager2;
import com.prirotia.utils.DateUtils;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.prirotia.view.GKPopRecommendTips;
import com.gikoo5lib.widget.BadgeView;
import com.gikoo5lib.widget.image.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick tells the clickable views apart by comparing the clicked
 * view with the stored view fields.
 */
public class GKApplyJobFragment extends Fragment implements View.OnClickListener {

	/**
	 * Parsed from the "huanxin_info" array; the "username" of each entry names a chat conversation
	 * that getLatestIMMessage scans. Null or empty hides the chat strip.
	 */
	private JSONArray mJobEaseInfos = null;
	private String mApplyId;
	private String mSubmitTime;
	private String mJobId;
	private String mJobThumb;
	private String mJobSalary;
	private String mJobPosition;
	private String mJobStore;
	private TextView mJobSalaryView;
	private TextView mJobPositionView;
	private TextView mJobStoreView;
	private TextView mJobTimeView;
	private TextView mJobIMMessageView;
	private ImageView mJobStatusView;
	private RoundedImageView mJobStorePhotoView;
	private ImageView mIMIcon;
	private ImageView mEventIcon;
	private TextView mInterviewDesc;
	/**
	 * Values 0 to 6 pick a status icon in initViews; -1, the default when "status" is absent,
	 * leaves the icon from the layout.
	 */
	private int mJobStatus;
	private View mJobIMMessageLayer;
	private TextView mApplyConfirmBtn;
	private TextView mApplyCancelBtn;
	private View mJobRecommenedTipsView;
	private JSONObject mRecommendInfo;
	private View mJobContentView;
	private BadgeView mDotView;
	private BadgeView mEventDot;
	/**
	 * From "newest_event"; when present it takes priority over mHiredEvent in initViews and drives
	 * checkEventStatus.
	 */
	private JSONObject mJobEvent;
	/**
	 * Only acted on when its status is 2 and its action is 4, both when showing the confirm and
	 * cancel buttons and in doApplyFeedback.
	 */
	private JSONObject mHiredEvent;
	private View mJobInterviewLayer;
	/**
	 * When true, the interview and chat strips are hidden and the chat preview is never computed.
	 */
	private boolean mIsRobotAutoApply;
	private DisplayImageOptions mImageOptions;
	
	/**
	 * These three are set only by getLatestIMMessage and stay null until a recruiter message is
	 * found.
	 */
	private String mJobIMRecruiter;
	private String mJobIMAvatar;
	private String mJobIMDisplayname;

	/**
	 * Set by setCheckEventStatusChanged and cleared after one checkEventStatus run in onResume.
	 */
	private boolean isEventStatusChanged = false;

	public static final GKApplyJobFragment newInstance(JSONObject jsonObj) {
		return newInstance(jsonObj, false);
	}

	/**
	 * With a null jsonObj no arguments are set, so onCreate skips parsing and mJobStatus keeps its
	 * default 0, which shows the submit icon. Missing nested objects leave their Bundle values
	 * null.
	 */
	public static final GKApplyJobFragment newInstance(JSONObject jsonObj, boolean isRobotAutoApply) {
		GKApplyJobFragment instance = new GKApplyJobFragment();
		if (jsonObj != null) {
			String jobId = null;
			String thumb = null;
			String salary = null;
			String position = null;
			String store = null;
			int status = jsonObj.optInt("status", -1);
			String applyId = jsonObj.optString("id");
			JSONObject jobEvent = jsonObj.optJSONObject("newest_event");
			JSONObject hiredEvent = jsonObj.optJSONObject("hired_event");
			JSONObject recommend = jsonObj.optJSONObject("recommend_info");
			JSONArray huanxinInfos = jsonObj.optJSONArray("huanxin_info");
			String submitTime = jsonObj.optString("submit_time");
			JSONObject jobObj = jsonObj.optJSONObject("job");
			if (jobObj != null) {
				jobId = jobObj.optString("id");
				JSONObject storeObj = jobObj.optJSONObject("store");
				if (storeObj != null) {
					JSONArray storeImages = storeObj.optJSONArray("images_info_list");
					if (storeImages != null && storeImages.length() > 0) {
						// optJSONObject(0) returns null when the first entry is not an object; the
						// resulting exception is caught here and thumb stays null.
						try {
							thumb = storeImages.optJSONObject(0).optString("url");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					store = storeObj.optString("name");
				}

				salary = GKUtils.formatSalary(jobObj);

				JSONObject positionObj = jobObj.optJSONObject("position");
				if (positionObj != null) {
					position = positionObj.optString("name");
				}
			}

			// A Bundle cannot hold JSONObject, so nested objects travel as JSON text. Null objects
			// stay null, which onCreate treats as absent.
			Bundle params = new Bundle();
			params.putString("apply_id", applyId);
			params.putString("submit_time", submitTime);
			params.putString("job_id", jobId);
			params.putString("job_thumb", thumb);
			params.putString("job_event", jobEvent == null ? null : jobEvent.toString());
			params.putString("hired_event", hiredEvent == null ? null : hiredEvent.toString());
			params.putString("recommend_info", recommend == null ? null : recommend.toString());
			params.putString("job_salary", salary);
			params.putString("job_position", position);
			params.putString("job_store", store);
			params.putInt("job_status", status);
			params.putBoolean("job_robot_auto_apply", isRobotAutoApply);
			params.putString("job_huanxin_infos", (huanxinInfos == null ? null : huanxinInfos.toString()));
			instance.setArguments(params);
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per instance; the default picture is shown while the store thumbnail loads or
		// when it is null.
		mImageOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.img_store_detail_picture_default).build();
		Bundle params = getArguments();
		if (params != null) {
			mApplyId = params.getString("apply_id");
			mSubmitTime = params.getString("submit_time");
			mJobId = params.getString("job_id");
			mJobThumb = params.getString("job_thumb");
			mJobSalary = params.getString("job_salary");
			mJobPosition = params.getString("job_position");
			mJobStore = params.getString("job_store");
			mJobStatus = params.getInt("job_status");
			mIsRobotAutoApply = params.getBoolean("job_robot_auto_apply", false);
			String jobEvent = params.getString("job_event");
			String hiredEvent = params.getString("hired_event");
			String recommendInfo = params.getString("recommend_info");

			// One try covers all three parses, so malformed job_event text also leaves mHiredEvent
			// and mRecommendInfo null.
			try {
				if (GKUtils.isStringEmpty(jobEvent) == false) {
					mJobEvent = new JSONObject(jobEvent);
				}
				if (GKUtils.isStringEmpty(hiredEvent) == false) {
					mHiredEvent = new JSONObject(hiredEvent);
				}
				if (GKUtils.isStringEmpty(recommendInfo) == false) {
					mRecommendInfo = new JSONObject(recommendInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Parsed in its own try, so a bad event string does not stop the chat list from
			// loading.
			String huanxinInfos = params.getString("job_huanxin_infos");
			if (!TextUtils.isEmpty(huanxinInfos)) {
				try {
					mJobEaseInfos = new JSONArray(huanxinInfos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gk_apply_job_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		// Registered only after the views exist, because onEvent can reach openMessageWindow, and
		// its launch callback touches mDotView.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		// Unregistering here pairs with the registration in onViewCreated, so no events reach a
		// fragment whose views are gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	/**
	 * EventBus delivers OpenIMEvent here. Events for other applications are ignored, and the chat
	 * opens only when the newest event carries "huanxin_info". Any missing username, icon or
	 * display_name falls back to the recruiter fields inside openMessageWindow.
	 */
	public void onEvent(OpenIMEvent event) {
		if (mApplyId == null || !mApplyId.equals((event.applicatonId))) {
			return;
		}
		if (mJobEvent != null && mJobEvent.optJSONObject("huanxin_info") != null ) {
			String touser = mJobEvent.optJSONObject("huanxin_info").optString(
					"username", null);
			String touserAvatar = mJobEvent.optJSONObject("huanxin_info")
					.optString("icon", null);
			String displayname = mJobEvent.optJSONObject("huanxin_info")
					.optString("display_name", null);
			openMessageWindow(touser, touserAvatar, displayname);
		}
	}

	@SuppressLint("RtlHardcoded")
	private void initViews() {
		mJobSalaryView = (TextView) getView().findViewById(R.id.apply_job_salary_text);
		mJobPositionView = (TextView) getView().findViewById(R.id.apply_job_position_text);
		mJobStoreView = (TextView) getView().findViewById(R.id.apply_job_store_text);
		mJobTimeView = (TextView) getView().findViewById(R.id.apply_job_position_time);
		mJobStorePhotoView = (RoundedImageView) getView().findViewById(R.id.apply_job_store_photo);
		mJobStatusView = (ImageView) getView().findViewById(R.id.apply_job_status_img);
		mIMIcon = (ImageView) getView().findViewById(R.id.apply_job_chat_icon);
		mEventIcon = (ImageView) getView().findViewById(R.id.apply_job_interview_icon);
		mInterviewDesc = (TextView) getView().findViewById(R.id.apply_job_interview_desc);
		mApplyCancelBtn = (TextView) getView().findViewById(R.id.apply_job_cancel);
		mApplyConfirmBtn = (TextView) getView().findViewById(R.id.apply_job_confirm);
		mJobIMMessageLayer = getView().findViewById(R.id.apply_job_chat_layer);
		mJobIMMessageView = (TextView) getView().findViewById(R.id.apply_job_chat_desc);
		mJobContentView = getView().findViewById(R.id.apply_job_layout);
		mJobRecommenedTipsView = getView().findViewById(R.id.apply_job_recommond_img);
		if (mRecommendInfo == null) {
			mJobRecommenedTipsView.setVisibility(View.GONE);
		} else {
			mJobRecommenedTipsView.setVisibility(View.VISIBLE);
		}
		mJobInterviewLayer = getView().findViewById(R.id.apply_job_interview_layer);
		// An interview event hides the confirm and cancel buttons and makes the strip clickable,
		// which opens checkEventStatus.
		if (mJobEvent != null) {
			mJobInterviewLayer.setVisibility(View.VISIBLE);
			mEventIcon.setImageResource(R.drawable.ic_apply_notify_interview);
			mJobInterviewLayer.setOnClickListener(this);
			mApplyCancelBtn.setVisibility(View.GONE);
			mApplyConfirmBtn.setVisibility(View.GONE);
			int status = mJobEvent.optInt("status");
			mInterviewDesc.setText(mJobEvent.optString("text") + "  " + GKUtils.convertInterviewTime(mJobEvent.optString("occurrence_time")));
			// The red dot appears only for status 2 whose occurrence time
			// GKUtils.isInterviewTimePast does not report as past.
			if (status == 2 && !GKUtils.isInterviewTimePast(mJobEvent.optString("occurrence_time"))) {
				mEventDot = new BadgeView(getActivity());
				mEventDot.setBadgeGravity(Gravity.RIGHT);
				mEventDot.setBadgeDot(BadgeView.DotType.LARGE);
				mEventDot.setTargetView(mEventIcon);
			}

		} else if (mHiredEvent != null) {
			// For any other status and action pair, the strip keeps the visibility it was inflated
			// with.
			int action = mHiredEvent.optInt("action");
			int status = mHiredEvent.optInt("status");
			if (status == 2 && action == 4) {
				mJobInterviewLayer.setVisibility(View.VISIBLE);
				mEventIcon.setImageResource(R.drawable.ic_apply_notify_confirm);
				mApplyCancelBtn.setVisibility(View.VISIBLE);
				mApplyConfirmBtn.setVisibility(View.VISIBLE);
				mApplyCancelBtn.setOnClickListener(this);
				mApplyConfirmBtn.setOnClickListener(this);
				mInterviewDesc.setText("恭喜你通过了我们的面试！\n您愿意加入我们么？");

				mEventDot = new BadgeView(getActivity());
				mEventDot.setBadgeGravity(Gravity.RIGHT);
				mEventDot.setBadgeDot(BadgeView.DotType.LARGE);
				mEventDot.setTargetView(mEventIcon);
			}
		} else {
			mJobInterviewLayer.setVisibility(View.GONE);
		}

		// Created for every card but only attached to mIMIcon once getLatestIMMessage finds a
		// recruiter message.
		mDotView = new BadgeView(getActivity());
		mDotView.setBadgeGravity(Gravity.RIGHT);
		mDotView.setBadgeMargin(1);

		 if (mIsRobotAutoApply == false) {
		 computeLatestIMMessage();
		 }

		ImageLoader.getInstance().displayImage(mJobThumb, mJobStorePhotoView, mImageOptions);

		mJobSalaryView.setText(mJobSalary);
		// Runs after the event branches above, so a robot auto-apply hides the strip even when an
		// event showed it.
		if (mIsRobotAutoApply) {
			mJobSalaryView.setBackgroundResource(R.drawable.ic_job_salary_robot_bg);
			mJobInterviewLayer.setVisibility(View.GONE);
			mJobIMMessageLayer.setVisibility(View.GONE);
		} else {
			mJobSalaryView.setBackgroundResource(R.drawable.ic_job_salary_bg);
		}
		mJobPositionView.setText(mJobPosition);
		mJobStoreView.setText(mJobStore);
		mJobTimeView.setText(getString(R.string.apply_time, DateUtils.convert(mSubmitTime)));
		// Status 1 and 2 share the evaluate icon; values outside 0 to 6, such as -1, leave the
		// layout's image unchanged.
		if (mJobStatus == 0) {
			mJobStatusView.setImageResource(R.drawable.ic_apply_status_submit);
		} else if (mJobStatus == 1) {
			mJobStatusView.setImageResource(R.drawable.ic_apply_status_evaluate);
		} else if (mJobStatus == 2) {
			mJobStatusView.setImageResource(R.drawable.ic_apply_status_evaluate);
		} else if (mJobStatus == 3) {
			mJobStatusView.setImageResource(R.drawable.ic_apply_status_pass);
		} else if (mJobStatus == 4) {
			mJobStatusView.setImageResource(R.drawable.ic_apply_status_unpass);
		} else if (mJobStatus == 5) {
			mJobStatusView.setImageResource(R.drawable.ic_apply_status_withdraw);
		} else if (mJobStatus == 6) {
			mJobStatusView.setImageResource(R.drawable.ic_apply_status_recommend);
		}
		mJobIMMessageLayer.setOnClickListener(this);
		mJobContentView.setOnClickListener(this);
		mJobRecommenedTipsView.setOnClickListener(this);
	}

	/**
	 * Lets a caller defer checkEventStatus to the next onResume, where it runs once and the flag
	 * is reset.
	 */
	public void setCheckEventStatusChanged() {
		isEventStatusChanged = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isEventStatusChanged) {
			checkEventStatus();
			isEventStatusChanged = false;
		}
	}

	/**
	 * Acts only on actions 0 or 1: status 4 opens the overtime page, 2 the confirm page, 5 shows a
	 * toast with the event text, and 0 opens the notify page without the application id. Other
	 * statuses, and a null mJobEvent, do nothing.
	 */
	public void checkEventStatus() {
		if (mJobEvent != null) {
			int action = mJobEvent.optInt("action");
			int status = mJobEvent.optInt("status");
			if (action == 0 || action == 1) {
				if (status == 4) {
					Intent intent = new Intent(getActivity(), GKInterviewOvertimePager.class);
					intent.putExtra("job_event", mJobEvent.toString());
					intent.putExtra("job_application", mApplyId);
					startActivity(intent);
				} else if (status == 2) {
					Intent intent = new Intent(getActivity(), GKInterviewConfirmPager.class);
					intent.putExtra("job_event", mJobEvent.toString());
					intent.putExtra("job_application", mApplyId);
					startActivity(intent);
				} else if (status == 5) {
					Toast.makeText(getActivity(), getString(R.string.interview_retime_tips, mJobEvent.optString("text")), Toast.LENGTH_SHORT)
							.show();
				} else if (status == 0) {
					Intent it = new Intent(getActivity(), GKInterviewNotifyPager.class);
					it.putExtra("job_event", mJobEvent.toString());
					startActivity(it);
				}
			}
		}
	}

	/**
	 * Uses the same action 4 and status 2 check as initViews. Accepting posts an
	 * ApplicationFeedBackEvent of type 1 with the application and event ids; declining opens the
	 * revoke-reason page with action_type 1 and the same ids.
	 */
	private void doApplyFeedback(boolean isAccept) {
		if (mHiredEvent != null) {
			int action = mHiredEvent.optInt("action");
			int status = mHiredEvent.optInt("status");
			if (action == 4 && status == 2) {
				if (isAccept) {
					ApplicationFeedBackEvent event = new ApplicationFeedBackEvent();
					event.type = 1;
					event.applicationId = mApplyId;
					event.eventId = mHiredEvent.optString("id");
					EventBus.getDefault().post(event);
				} else {
					Intent it = new Intent(getActivity(), GKRevokeReasonPager.class);
					it.putExtra("action_type", 1);
					it.putExtra("application_id", mApplyId);
					it.putExtra("event_id", mHiredEvent.optString("id"));
					getActivity().startActivity(it);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Returns early whenever GKUtils.isViolentClick() reports true, so such a click does
		// nothing.
		if (GKUtils.isViolentClick()) {
			return;
		}

		if (v == mJobInterviewLayer) {
			checkEventStatus();
		} else if (v == mApplyCancelBtn) {
			doApplyFeedback(false);
		} else if (v == mApplyConfirmBtn) {
			doApplyFeedback(true);
		} else if (v == mJobIMMessageLayer) {
			openMessageWindow();
		} else if (v == mJobContentView) {
			Intent intent = new Intent(getActivity(), GKStoreDetailPager2.class);
			intent.putExtra("job_query", "job=" + mJobId);
			// The application id is passed to the store page only when a newest event exists;
			// otherwise the extra is null.
			intent.putExtra("job_application", mJobEvent == null ? null : mApplyId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.store_push_in, R.anim.zoom_full_out);
		} else if (v == mJobRecommenedTipsView) {
			if (mRecommendInfo != null) {
				GKPopRecommendTips tips = new GKPopRecommendTips(getActivity(), mRecommendInfo.optString("source_store_name"));
				tips.show(mJobRecommenedTipsView);
			}
		}
	}
	
	/**
	 * Passes no recipient, so the recruiter fields found by getLatestIMMessage choose who the chat
	 * goes to.
	 */
	public void openMessageWindow(){
		openMessageWindow(null, null, null);
	}
	
	public void openMessageWindow(String touser, String touserAvatar,
			String displayname ) {
		String username = GKPreferences.getString("ease_username", null);
		String password = GKPreferences.getString("ease_password", null);
		IMParams imParams = new IMParams();
		imParams.setUsername(username);
		imParams.setPassword(password);
		
		imParams.setUserAvatar(GKPreferences.getString("icon", null));
		imParams.setDisplayname(GKPreferences.getString("real_name", null));
		
		// A null or blank argument falls back to the matching field; for example, a touser of "  "
		// makes the recipient mJobIMRecruiter.
		imParams.setTouser(touser != null&& !"".equals(touser.trim()) ? touser : mJobIMRecruiter);
		GKUtils.dazhi("touser---->"+touser);
		GKUtils.dazhi("mJobIMRecruiter---->"+mJobIMRecruiter);
		imParams.setTouserAvatar(touserAvatar != null
				&& !"".equals(touserAvatar.trim()) ? touserAvatar
				: mJobIMAvatar);
		imParams.setTouserDisplayname(displayname != null
				&& !"".equals(displayname.trim()) ? displayname
				: mJobIMDisplayname);
		GKUtils.dazhi("setTouserAvatar---->"+((touserAvatar == null
				|| "".equals(touserAvatar.trim()) ? mJobIMAvatar : touserAvatar)));
		GKUtils.dazhi("mJobIMRecruiter---->"+(displayname == null
				|| "".equals(displayname.trim()) ? mJobIMDisplayname : displayname));
		GKUtils.dazhi("mApplyId---->"+mApplyId);
		// The apply id becomes the message tag; getLatestIMMessage keeps only messages whose
		// "extend_attr_message_tag" equals it.
		imParams.setMessageTagId(mApplyId);
		imParams.setShowLoginProgress(true);
		IMHelper.getInstance().startIMChat(getActivity(), imParams, new OnIMLaunchListener() {

			@Override
			public void onLaunchSuccess() {
				if (mDotView != null) {
					mDotView.setBadgeCount(0);
				}
			}

			@Override
			public void onLaunchFailed() {

			}
		});
	}

	private void computeLatestIMMessage() {
		// Logs in quietly, with no progress shown, when the chat client is not logged in. A failed
		// login leaves the preview unset.
		if (HXKitHelper.getInstance().isLoggedIn() == false) {
			String username = GKPreferences.getString("ease_username", null);
			String password = GKPreferences.getString("ease_password", null);
			IMParams imParams = new IMParams();
			imParams.setUsername(username);
			imParams.setPassword(password);
			imParams.setShowLoginProgress(false);
			IMHelper.getInstance().loginIMServer(getActivity(), imParams, new OnIMLoginStatusListener() {
				@Override
				public void onLoginSuccess() {
					getLatestIMMessage();
				}

				@Override
				public void onLoginFailed() {
				}
			});
		} else {
			getLatestIMMessage();
		}
	}

	private void getLatestIMMessage() {
		// With no conversation list the chat strip is hidden; otherwise its visibility is set only
		// when a recruiter message is found.
		if (mJobEaseInfos != null && mJobEaseInfos.length() != 0) {
			// at least this many messages are loaded per conversation
			final int limit = 30;
			int i = 0;
			List<EMMessage> realMsgs = new ArrayList<EMMessage>();
			for (; i < mJobEaseInfos.length(); i++) {
				JSONObject easeInfo = mJobEaseInfos.optJSONObject(i);
				if (easeInfo == null) {
					continue;
				}
				String username = easeInfo.optString("username", null);
				EMConversation conversation = EMChatManager.getInstance().getConversation(username);
				if (conversation == null) {
					continue;
				}
				List<EMMessage> msgs = conversation.getAllMessages();
				if (msgs == null || msgs.size() == 0) {
					continue;
				}
				int msgCount = msgs != null ? msgs.size() : 0;
				// Tops the in-memory list up from the database, anchored at the oldest loaded
				// message. For example, 12 in memory and 100 stored loads 18 more, giving 30.
				if (msgCount < conversation.getAllMsgCount() && msgCount < limit) {
					String msgId = null;
					if (msgs != null && msgs.size() > 0) {
						msgId = msgs.get(0).getMsgId();
					}
					conversation.loadMoreMsgFromDB(msgId, limit - msgCount);
				}

				List<EMMessage> allMsgs = conversation.getAllMessages();
				List<EMMessage> ownMsgs = new ArrayList<EMMessage>();
				for (int a = 0; a < allMsgs.size(); a++) {
					if (mApplyId.equals(allMsgs.get(a).getStringAttribute("extend_attr_message_tag", null))) {
						ownMsgs.add(allMsgs.get(a));
					}
				}

				// Across conversations, keeps the tagged messages of the one whose last tagged
				// message has the latest time. For example, with A ending at time 100 and B at
				// 200, realMsgs ends as B's list.
				if (ownMsgs.size() > 0) {
					if (realMsgs.size() == 0) {
						realMsgs.addAll(ownMsgs);
					} else {
						if (ownMsgs.get(ownMsgs.size() - 1).getMsgTime() > realMsgs.get(realMsgs.size() - 1).getMsgTime()) {
							realMsgs.clear();
							realMsgs.addAll(ownMsgs);
						}
					}
				}
			}
			if (realMsgs.size() > 0) {
				EMMessage latestMessage = realMsgs.get(realMsgs.size() - 1);
								
				EMMessage latestRcruiterMessage = null;
				// If the user sent the latest message, the search goes back to the newest received
				// one to find the recruiter. If none was received, the whole preview is skipped.
				if (latestMessage.direct == EMMessage.Direct.SEND) {
					for(int j = realMsgs.size() - 1;j>=0;j--){
							EMMessage msg1 = realMsgs.get(j);
							if(msg1.direct != EMMessage.Direct.SEND){
								latestRcruiterMessage = msg1; 
								break;
							}
					}
				}else{
					latestRcruiterMessage = latestMessage;
				}
				if(latestRcruiterMessage != null){
					mJobIMRecruiter = latestRcruiterMessage.getFrom();
					mJobIMAvatar = latestRcruiterMessage.getStringAttribute("extend_attr_from_avatar",null);
					mJobIMDisplayname = latestRcruiterMessage.getStringAttribute("extend_attr_from_displayname", null);
					// The label comes from the latest message, not the recruiter's. An empty or
					// literal "null" name becomes the default recruiter string for received
					// messages or the user's "real_name" for sent ones.
					String displayname = latestMessage.getStringAttribute("extend_attr_from_displayname", null);
					String realname = displayname;
					if (TextUtils.isEmpty(displayname) || "null".equals(displayname)) {
						if (latestMessage.direct != EMMessage.Direct.SEND) {
							realname = getString(R.string.recruiter_name_defualt);
						} else {
							realname = GKPreferences.getString("real_name", "");
						}
					}

					EMMessage.Type type = latestMessage.getType();
					if (type == EMMessage.Type.TXT) {
						// Robot messages carry JSON in an attribute or in the text body; the last
						// "detail" entry's "msg_content" is shown. Text that fails to parse leaves
						// the preview text unchanged.
						boolean isRobot = latestMessage.getIntAttribute("extend_attr_robot", 0) == 1;
						if (isRobot) {
							String robotMessage = latestMessage.getStringAttribute("extend_attr_robot_content", null);
							if (robotMessage == null) {
								TextMessageBody txtBody = (TextMessageBody) latestMessage.getBody();
								robotMessage = txtBody.getMessage();
							}
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(robotMessage);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (jsonObj != null) {
								JSONArray details = jsonObj.optJSONArray("detail");
								if (details != null && details.length() > 0) {
									JSONObject detail = details.optJSONObject(details.length() - 1);
									Spannable span = EaseSmileUtils.getSmiledText(getActivity(), "[" + realname + "]\n" + detail.optString("msg_content", ""));
									mJobIMMessageView.setText(span, TextView.BufferType.SPANNABLE);
								}
							}
						} else {
							TextMessageBody txtBody = (TextMessageBody) latestMessage.getBody();
							// One fixed invitation text is replaced by the message_interview
							// string with the sender name; any other text is shown with emoji
							// rendering.
							if (txtBody.getMessage() != null && txtBody.getMessage().equals("给您发送了一个面试邀请，请确认。")) {
								mJobIMMessageView.setText(getString(R.string.message_interview, realname));
							} else {
								Spannable span = EaseSmileUtils.getSmiledText(getActivity(), "[" + realname + "]\n" + txtBody.getMessage());
								mJobIMMessageView.setText(span, TextView.BufferType.SPANNABLE);
							}
						}
					} else if (type == EMMessage.Type.IMAGE) {
						mJobIMMessageView.setText(getString(R.string.message_image, realname));
					} else if (type == EMMessage.Type.VIDEO) {
						mJobIMMessageView.setText(getString(R.string.message_video, realname));
					} else if (type == EMMessage.Type.VOICE) {
						mJobIMMessageView.setText(getString(R.string.message_voice, realname));
					} else if (type == EMMessage.Type.LOCATION) {
						mJobIMMessageView.setText(getString(R.string.message_location, realname));
					} else if (type == EMMessage.Type.FILE) {
						mJobIMMessageView.setText(getString(R.string.message_file, realname));
					}

					// Counts unread messages received in the chosen conversation's tagged list,
					// reusing i as the index, and the total goes on the chat badge.
					int count = 0;
					for (i = 0; i < realMsgs.size(); i++) {
						EMMessage mgs = realMsgs.get(i);
						if (mgs != null && mgs.isUnread() && mgs.direct != EMMessage.Direct.SEND) {
							count++;
						}
					}
					mJobIMMessageLayer.setVisibility(View.VISIBLE);
					mDotView.setBadgeCount(count);
					mDotView.setTargetView(mIMIcon);
				}
			}
		} else {
			mJobIMMessageLayer.setVisibility(View.GONE);
		}
	}
}
