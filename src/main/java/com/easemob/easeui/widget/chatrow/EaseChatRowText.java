/*
 * Renders one text chat message in one of several layouts, chosen from the message's extension
 * attributes: a bare position-history line, a robot conversation transcript parsed from JSON, a
 * list of recommended job cards, an offer card with accept and refuse buttons, an interview card,
 * or an ordinary emoji-decoded text bubble. onFindViewById must run before onSetUpView, which only
 * toggles and fills the views it stored. Interview and offer views exist only for received
 * messages, so onSetUpView null-checks them before hiding them. Taps on job cards and offer
 * buttons are forwarded to the IMClickListener held by the base row. After rendering, sent
 * messages show their send state and received single-chat messages are acknowledged as read.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.hyphenate.easeui.GKIMUserInfoBridge;
import com.easemob.easeui.IMClickListener;
import com.easemob.easeui.R;
import com.easemob.easeui.StoreImageAdapter;
import com.easemob.easeui.image.RoundedImageView;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EaseChatRowText extends EaseChatRow{
	
	/**
	 * Ordinary text bubble, shown only by the plain-text path.
	 */
	private TextView contentView;
	/**
	 * Shows the raw body text of a position-history message, with avatar, timestamp and bubble
	 * background hidden.
	 */
	private TextView mHistoryView;
	/**
	 * Holds the robot transcript; its inner detail container gets one inflated row per JSON entry.
	 */
	private LinearLayout mRobotContainer;
	
	//面试layout
	private LinearLayout mInterviewLayout;
	/**
	 * Interview views are looked up only for received messages and stay null otherwise.
	 */
	private TextView mInterviewDate;
	private TextView mInterviewDesc;
	
	//offer接受信布局
	private LinearLayout mOfferLayout;
	/**
	 * Offer card views; mAcceptTV_OK replaces both buttons once the offer is marked accepted.
	 */
	private TextView mContentTV;
	private TextView mRefuseTV;
	private TextView mAcceptTV;
	private TextView mAcceptTV_OK;
	
	/**
	 * Receives one inflated card per recommended job and is emptied before each refill.
	 */
	private LinearLayout mJobRecommendLayout;

	public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter,IMClickListener mClickListener) {
		super(context, message, position, adapter,mClickListener);
	}

	@Override
	protected void onInflatView() {
		// Only the received layout is expected to contain the interview and offer views searched
		// for in onFindViewById.
		inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ?
				R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
		mHistoryView = (TextView)findViewById(R.id.tv_history_content);
		mRobotContainer = (LinearLayout)findViewById(R.id.robot_message_container);
		mJobRecommendLayout = (LinearLayout)findViewById(R.id.ll_job_recommend);
		// For sent rows these lookups are skipped, which leaves mInterviewLayout and mOfferLayout
		// null.
		if(message.direct == EMMessage.Direct.RECEIVE){
			mInterviewLayout = (LinearLayout)findViewById(R.id.interview_chat_layout);
			mInterviewDate = (TextView)findViewById(R.id.interview_date);
			mInterviewDesc = (TextView)findViewById(R.id.interview_desc);
			mOfferLayout = (LinearLayout)findViewById(R.id.accept_offer_layout);
			mContentTV = (TextView)findViewById(R.id.offer_content);
			mRefuseTV = (TextView)findViewById(R.id.offer_refuse);
			mAcceptTV = (TextView)findViewById(R.id.offer_accept);
			mAcceptTV_OK = (TextView)findViewById(R.id.offer_accept_ok);
		}
	}

	@Override
	public void onSetUpView() {
		// The first matching case wins: history, then robot flag equal to 1, then everything else.
		// A message flagged both as history and robot renders as history. Each branch hides the
		// sections of the others so that only one shows.
		if(message.getBooleanAttribute("extend_is_position_history", false)){
			mHistoryView.setVisibility(View.GONE);
			mRobotContainer.setVisibility(View.GONE);
			userAvatarView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			mJobRecommendLayout.setVisibility(View.GONE);
			if(mInterviewLayout!=null){
				mInterviewLayout.setVisibility(View.GONE);
				mOfferLayout.setVisibility(View.GONE);
			}
			TextView timestamp = (TextView) findViewById(R.id.timestamp);
			timestamp.setVisibility(View.GONE);
			// Colour 0 is fully transparent, so the bubble loses its background.
			bubbleLayout.setBackgroundColor(0);
			mHistoryView.setVisibility(View.VISIBLE);
			TextMessageBody txtBody = (TextMessageBody)message.getBody();
			mHistoryView.setText(txtBody.getMessage());
		}else if(message.getIntAttribute("extend_attr_robot", 0)==1){
			mHistoryView.setVisibility(View.GONE);
			mRobotContainer.setVisibility(View.VISIBLE);
			userAvatarView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			mJobRecommendLayout.setVisibility(View.GONE);
			if(mInterviewLayout!=null){
				mInterviewLayout.setVisibility(View.GONE);
				mOfferLayout.setVisibility(View.GONE);
			}
			bubbleLayout.setBackgroundColor(0);
			// Transcript JSON comes from the attribute when present, otherwise from the body text.
			String robotMessage = message.getStringAttribute("extend_attr_robot_content",null);
			if(robotMessage==null){
				TextMessageBody txtBody = (TextMessageBody)message.getBody();
				robotMessage = txtBody.getMessage();
			}
			JSONObject jsonObj=null;
			try {
				jsonObj = new JSONObject(robotMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObj!=null){
				JSONArray details = jsonObj.optJSONArray("detail");
				if(details==null||details.length()==0){
					// This early return also skips the send-status and read-ack steps at the end
					// of the method.
					return;
				}
				String robotAvatar = jsonObj.optString("robot_avatar",null);
				String candidateAvatar = jsonObj.optString("candidate_avatar",null);
				LinearLayout detailContainer = (LinearLayout)mRobotContainer.findViewById(R.id.robot_message_detail_container);
				// Rows from an earlier setup are cleared before the new ones are added.
				detailContainer.removeAllViews();
				for(int i=0;i<details.length();i++){
					JSONObject detail = details.optJSONObject(i);
					if(detail==null){
						// Entries that are not JSON objects get no row, but still count as the
						// predecessor of the next entry.
						continue;
					}
					View row = null;
					// msg_from 0 gets the robot avatar; any other value, including a missing one
					// (-1), gets the candidate avatar. For a RECRUITER, robot lines sit on the
					// sent side; otherwise they sit on the received side.
					if(detail.optInt("msg_from",-1)==0){
						if(GKIMUserInfoBridge.getInstance().getUserIdentity()==GKIMUserInfoBridge.RECRUITER){
							row = inflater.inflate(R.layout.ease_row_sent_message_robot, null);
						}else{
							row = inflater.inflate(R.layout.ease_row_received_message_robot, null);
						}
						RoundedImageView userAvatarView = (RoundedImageView)row.findViewById(R.id.iv_userhead);
						userAvatarView.setCornerRadiusDimen(R.dimen.chat_avatar_round_corner);
						EaseUserUtils.setUserAvatar(context,userAvatarView,robotAvatar,
								R.drawable.ease_default_recruiter_avatar);
					}else{
						if(GKIMUserInfoBridge.getInstance().getUserIdentity()==GKIMUserInfoBridge.RECRUITER){
							row = inflater.inflate(R.layout.ease_row_received_message_robot, null);
						}else{
							row = inflater.inflate(R.layout.ease_row_sent_message_robot, null);
						}
						RoundedImageView userAvatarView = (RoundedImageView)row.findViewById(R.id.iv_userhead);
						userAvatarView.setCornerRadiusDimen(R.dimen.chat_avatar_round_corner);
						EaseUserUtils.setUserAvatar(context,userAvatarView,candidateAvatar,
								R.drawable.ease_default_candidate_avatar);
					}
					TextView timestamp = (TextView)row.findViewById(R.id.timestamp);
					// A missing timestamp counts as 0. The first entry always shows its time, and
					// later entries show theirs only when DateUtils.isCloseEnough rejects the pair
					// with the previous entry.
					long msgTime = detail.optLong("timestamp",0);
					if(i==0){
						timestamp.setText(DateUtils.getTimestampString(new Date(msgTime)));
						timestamp.setVisibility(View.VISIBLE);
					}else{
						JSONObject preDetail = details.optJSONObject(i-1);
						// An entry after one that is no object compares with time 0.
						long preMsgTime = preDetail != null ? preDetail.optLong("timestamp",0) : 0;
						if(DateUtils.isCloseEnough(msgTime, preMsgTime)){
							timestamp.setVisibility(View.GONE);
						}else{
							timestamp.setText(DateUtils.getTimestampString(new Date(msgTime)));
							timestamp.setVisibility(View.VISIBLE);
						}
					}
					// A missing msg_content shows as empty text.
					Spannable span = EaseSmileUtils.getSmiledText(context,detail.optString("msg_content",""));
					((TextView) row.findViewById(R.id.tv_chatcontent)).setText(span, TextView.BufferType.SPANNABLE);
					
					if(row!=null){
						detailContainer.addView(row);
					}
				}
			}
			
		}else{
			mHistoryView.setVisibility(View.GONE);
			mRobotContainer.setVisibility(View.GONE);
			// Plain path: avatar and text bubble visible, every special section hidden until a
			// received-message case below changes that.
			userAvatarView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			mJobRecommendLayout.setVisibility(View.GONE);
			if(mInterviewLayout!=null){
				mInterviewLayout.setVisibility(View.GONE);
				mOfferLayout.setVisibility(View.GONE);
			}
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			// Computed up front because both the plain received case and the sent case use it.
			Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
			
			
			// 设置内容
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// The interview flag is read both as a boolean and as a string. Either a true
				// boolean or the exact string "true" selects the interview card.
				boolean interview = message.getBooleanAttribute("extend_attr_interview", false);
				String isInterView = message.getStringAttribute("extend_attr_interview","");
				int isOffer = message.getIntAttribute("extend_attr_accept_offer", 0);
				boolean isJobRecommend = message.getBooleanAttribute("extend_attr_job_recommend", false);
				// For received messages, job recommendation takes priority over offer, offer over
				// interview, and interview over plain text.
				if(isJobRecommend){
					mHistoryView.setVisibility(View.GONE);
					mRobotContainer.setVisibility(View.GONE);
					userAvatarView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					if(mInterviewLayout!=null){
						mInterviewLayout.setVisibility(View.GONE);
						mOfferLayout.setVisibility(View.GONE);
					}
					mJobRecommendLayout.setVisibility(View.VISIBLE);
					mJobRecommendLayout.removeAllViews();
					
					// Expected to be a JSON array of job objects. Any exception, including a
					// missing store_info or salary_info object, ends the loop, and cards already
					// added stay.
					String jsString = message.getStringAttribute("extend_attr_job_recommend_content", "");
					
					Log.e("ChatRowText", "工作推荐消息---->"+jsString);
					try {
						JSONArray maArray = new JSONArray(jsString);
						for(int i=0;i<maArray.length();i++){
							
							// Each card is inflated with no parent and is only attached by addView
							// at the end of the iteration.
							RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gk_im_positon_item, null);
							TextView storeName = (TextView) view.findViewById(R.id.store_name_label);
							TextView storeTime = (TextView) view .findViewById(R.id.update_time_label);
							TextView positionName = (TextView) view .findViewById(R.id.store_position_label);
							TextView salaryType = (TextView) view .findViewById(R.id.salary_type_label);
							TextView salary_money = (TextView) view .findViewById(R.id.salary_label);
							RoundedImageView micon = (RoundedImageView) view .findViewById(R.id.store_brand_logo);
							
							
							GKMeasureGridView grideview = (GKMeasureGridView) view .findViewById(R.id.store_img_grid);
							
							final JSONObject json = maArray.optJSONObject(i);
							
							micon.setCornerRadiusDimen(R.dimen.chat_avatar_round_corner);
							EaseUserUtils.setUserAvatar(context,micon, json.optString("brand_logo"),
									R.drawable.ease_default_candidate_avatar);

							storeName.setText(json.optJSONObject("store_info").optString("name"));
							storeTime.setText(json.optString("publish_time_text")+"更新");
							positionName.setText(json.optString("position_name"));
							JSONObject data = json.optJSONObject("salary_info");
							int type = data.optInt("salary_type", 0);
							int min = data.optInt("min_salary", 0);
							int max = data.optInt("max_salary", 0);
							
							// Types 1, 2 and 3 show a built range plus a visible hourly, monthly
							// or daily label. Any other type shows the server's salary_text and
							// hides the label.
							switch (type) {
							case 1:
								//时薪
								salary_money.setText(concatSalary(min,max,"元"));
								salaryType.setVisibility(View.VISIBLE);
								salaryType.setText("时薪");
								break;
							case 2:
								
								salary_money.setText(concatSalary(min,max,"元"));
								salaryType.setVisibility(View.VISIBLE);
								salaryType.setText("月薪");
								break;
							case 3:
								salary_money.setText(concatSalary(min,max,"元"));
								salaryType.setVisibility(View.VISIBLE);
								salaryType.setText("日薪");
								break;
							default:
								salary_money.setText(data.optString("salary_text"));
								salaryType.setVisibility(View.GONE);
								break;
							}
							
							JSONArray imgArray = json.optJSONArray("store_images_info_list");
							// Only non-empty URLs are collected. The grid is hidden when the array
							// is missing or empty.
							if(imgArray!=null&&imgArray.length()>0){
								grideview.setVisibility(View.VISIBLE);
								List<String> imageList = new ArrayList<String>();
								for(int j=0;j<imgArray.length();j++){
									JSONObject js = imgArray.optJSONObject(j);
									if(js!=null){
										String url = js.optString("url");
										if(!TextUtils.isEmpty(url)){
											imageList.add(url);
										}
									}
								}
								// Nulls are added at the front until there are at least five
								// entries, and the first five are shown. Two URLs [a, b] become
								// [null, null, null, a, b]. With seven URLs only the first five
								// appear.
								while(imageList.size()<5){
									imageList.add(0, null);
								}
								StoreImageAdapter adapter = new StoreImageAdapter(context, imageList.subList(0, 5));
								grideview.setAdapter(adapter);
								grideview.setEnabled(false);
							}else{
								grideview.setVisibility(View.GONE);
							}
							
							// Read when the card is built and passed with the job id. It defaults
							// to 1002 when the attribute is absent.
							final int messageType = message.getIntAttribute("extend_attr_rich_content_type", 1002);
							view.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The id is read from job_info at tap time. No callback is
									// made if job_info or its id is missing or empty.
									JSONObject js = json.optJSONObject("job_info");
									if(js!=null){
										String appid = js.optString("id");
										if(!TextUtils.isEmpty(appid)){
											mClickListener.clickPosition(appid,messageType);
										}
									}
								}
							});
							mJobRecommendLayout.addView(view);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					
					// An offer is shown only when the attribute equals exactly 1. The accepted
					// flag decides whether the two buttons or the accepted label appear.
					if(isOffer==1){
						boolean is_accept = message.getBooleanAttribute("extend_attr_accept_offer_ok", false);
						contentView.setVisibility(View.GONE);
						mOfferLayout.setVisibility(View.VISIBLE);
						
						if(is_accept){
							mAcceptTV.setVisibility(View.GONE);
							mRefuseTV.setVisibility(View.GONE);
							mAcceptTV_OK.setVisibility(View.VISIBLE);
						}else{
							mAcceptTV.setVisibility(View.VISIBLE);
							mRefuseTV.setVisibility(View.VISIBLE);
							mAcceptTV_OK.setVisibility(View.GONE);
						}
						TextMessageBody body = (TextMessageBody) message.getBody();
						mContentTV.setText(body.getMessage());
						// Both listeners call the callback with no message data, so the receiver
						// must know which offer is meant.
						mRefuseTV.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mClickListener.clickRefuseOffer();
							}
						});
						mAcceptTV.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mClickListener.clickAcceptOffer();
							}
						});
					}else{
						if(interview||"true".equals(isInterView)){
							contentView.setVisibility(View.GONE);
							mInterviewLayout.setVisibility(View.VISIBLE);
							String dateString = message.getStringAttribute("extend_attr_interview_date", null);
							String desc = message.getStringAttribute("extend_attr_interview_desc", null);
							
							try {
								// Turns "yyyy-MM-dd HH:mm" into month, day, weekday and time in
								// the default locale. Any failure, including a missing date,
								// leaves the raw string shown.
								Date date=new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString);
								SimpleDateFormat myFmt=new SimpleDateFormat("MM月dd日 E HH时mm分");
								mInterviewDate.setText(myFmt.format(date));
							} catch (Exception e) {
								mInterviewDate.setText(dateString);
							}
							// The literal string "null" is treated like an empty description.
							if(TextUtils.isEmpty(desc)||"null".equals(desc)){
								mInterviewDesc.setText("");
							}else{
								mInterviewDesc.setText(desc);
							}
						}else{
							contentView.setVisibility(View.VISIBLE);
							mInterviewLayout.setVisibility(View.GONE);
							contentView.setText(span, TextView.BufferType.SPANNABLE);
						}
					}
				}
			} else {
				// Sent messages always use the plain emoji-decoded bubble, whatever their
				// attributes.
				contentView.setText(span, TextView.BufferType.SPANNABLE);
			}
		}
		if (message.direct == EMMessage.Direct.SEND) {
			setMessageSendCallback();
			// The spinner shows while the message is created or in progress, and the status icon
			// only after a failure.
			switch (message.status) {
			case CREATE:
				progressBar.setVisibility(View.VISIBLE);
				statusView.setVisibility(View.GONE);
				break;
			case SUCCESS:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.GONE);
				break;
			case FAIL:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				statusView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} else {
			// Only single-chat messages not yet acknowledged send a read receipt. isAcked is set
			// only after the call returns without exception, so a failed receipt is retried on the
			// next setup.
			if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	protected void onUpdateView() {
		// Refreshes the whole list rather than this row alone.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		
	}
	
	/**
	 * Builds a yen salary string from the bounds. For example (20, 10, "元") gives "¥ 20+元", (15,
	 * 15) gives "¥ 15元", and (10, 20) gives "¥ 10 - 20元".
	 */
	public String concatSalary(int min,int max,String unit){
		String salary;
		if(max<min) {
			salary = String.format("&yen; %d+%s",min,unit);
        }else if(max==min){
        	salary = String.format("&yen; %d%s",min,unit);
        }else{
        	salary = String.format("&yen; %d - %d%s", min,max,unit);
        }
		// Html.fromHtml decodes the &yen; entity into the yen sign, and toString drops any
		// styling.
		return Html.fromHtml(salary).toString();
	}

}
