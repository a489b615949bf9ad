/*
 * Renders one text chat message as a row, picking among several displays based on the message's
 * extension attributes. onInflatView picks the received or sent layout by direction,
 * onFindViewById binds its views, and onSetUpView shows one content area while hiding the others.
 * The possible areas are a history notice, a robot conversation transcript, a job recommendation
 * list, an offer card, a single or multi-item web card, or plain text with emoticons. Every path
 * then calls handleTextMessage, which shows send progress for outgoing messages or acks incoming
 * one-to-one messages as read. Clicks on offers, positions and web cards go to the IMClickListener
 * given to the constructor.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.GKIMUserInfoBridge;
import com.hyphenate.easeui.IMClickListener;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.image.RoundedImageView;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.GKUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat row for text messages. The view fields below are looked up once in onFindViewById, and each
 * onSetUpView call sets their visibility again, so a branch that shows one area must hide the ones
 * it shares a layout with.
 */
public class EaseChatRowText extends EaseChatRow{

    /**
     * Plain text bubble content; the rich branches hide it.
     */
    private TextView contentView;
    /**
     * Text of a history message, shown as bare text without avatar or bubble background.
     */
    private TextView mHistoryView;
    /**
     * Holds the robot transcript, whose rows go into its inner detail container.
     */
    private LinearLayout mRobotContainer;
    /**
     * Shared host for job cards and for both kinds of web card; each of those branches clears it
     * before refilling it.
     */
    private LinearLayout mJobRecommendLayout;
    /**
     * The offer views are bound only for received rows and stay null on sent rows, which is why
     * every use below sits behind a RECEIVE check or inside the received branch.
     */
    private LinearLayout mOfferLayout;
    private TextView mContentTV;
    private TextView mRefuseTV;
    private TextView mAcceptTV;
    /**
     * Replaces the accept and refuse buttons once the offer is marked accepted.
     */
    private TextView mAcceptTV_OK;

    /**
     * All arguments go to EaseChatRow; the click handlers below reach the listener through the
     * inherited mClickListener field.
     */
    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter, IMClickListener mClickListener) {
        super(context, message, position, adapter, mClickListener);
    }

    @Override
    protected void onInflatView() {   
        // RECEIVE gets the received layout and every other direction gets the sent one; the view
        // ids looked up next are read from whichever was inflated.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        mHistoryView = (TextView) findViewById(R.id.tv_history_content);
        mRobotContainer = (LinearLayout) findViewById(R.id.robot_message_container);
        mJobRecommendLayout = (LinearLayout) findViewById(R.id.ll_job_recommend);
        // Only the received layout's offer views are looked up, matching the RECEIVE guards in
        // onSetUpView.
        if (message.direct() == EMMessage.Direct.RECEIVE){
            mOfferLayout = (LinearLayout) findViewById(R.id.accept_offer_layout);
            mContentTV = (TextView) findViewById(R.id.offer_content);
            mRefuseTV  = (TextView) findViewById(R.id.offer_refuse);
            mAcceptTV  = (TextView) findViewById(R.id.offer_accept);
            mAcceptTV_OK  = (TextView) findViewById(R.id.offer_accept_ok);
        }

    }

    @Override
    public void onSetUpView() { 
        // The history flag is tested first, so it overrides the robot and rich-content attributes
        // on the same message.
        if(message.getBooleanAttribute("extend_is_position_history",false)){
            mHistoryView.setVisibility(View.GONE);
            userAvatarView.setVisibility(View.GONE);
            mRobotContainer.setVisibility(View.GONE);
            mJobRecommendLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                mOfferLayout.setVisibility(View.GONE);
            }
            // Notice messages drop the timestamp; other history messages show it formatted from
            // the message's own send time.
            if(message.getBooleanAttribute("extend_is_notice_message",false)){
                timeStampView.setVisibility(View.GONE);
            }else{
                timeStampView.setVisibility(View.VISIBLE);
                timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            }
            // A transparent bubble background, together with the hidden avatar, leaves the history
            // text as a plain line.
            bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
            mHistoryView.setVisibility(View.VISIBLE);
          EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
          mHistoryView.setText(txtBody.getMessage());

        }else if(message.getIntAttribute("extend_attr_robot",0) == 1){
          mHistoryView.setVisibility(View.GONE);
          mRobotContainer.setVisibility(View.VISIBLE);
          userAvatarView.setVisibility(View.GONE);
          mJobRecommendLayout.setVisibility(View.GONE);
          contentView.setVisibility(View.GONE);
          if (message.direct() == EMMessage.Direct.RECEIVE) {
            mOfferLayout.setVisibility(View.GONE);
          }
          bubbleLayout.setBackgroundColor(Color.TRANSPARENT);

          // The transcript JSON comes from the attribute when present, otherwise from the message
          // body text.
          String robotMessage = message.getStringAttribute("extend_attr_robot_content", null);
          if (robotMessage == null) { // We failed to get message detail content
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            robotMessage = txtBody.getMessage();
          }

          // On a parse failure jsonObj stays null, and the detail container is not rebuilt for
          // this setup.
          JSONObject jsonObj = null;
          try {
            jsonObj = new JSONObject(robotMessage);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          if (jsonObj != null) {
            JSONArray details = jsonObj.optJSONArray("detail");
            // An absent "detail" array reads as an empty one: the detail container is cleared and
            // handleTextMessage is still reached.
            if (details == null) {
              details = new JSONArray();
            }

            // Both avatar URLs may be null when absent; setUserAvatar is then given the matching
            // default drawable.
            String robotAvatar = jsonObj.optString("robot_avatar", null); // Recruiter's avatar
            String candidateAvatar = jsonObj.optString("candidate_avatar", null); // Candidate's avatar

            LinearLayout detailContainer = (LinearLayout) mRobotContainer.findViewById(R.id.robot_message_detail_container);
            // Clearing first keeps a repeated setup of the same row from appending a second copy
            // of the transcript.
            detailContainer.removeAllViews();
            for (int i = 0; i < details.length(); i++) {
              JSONObject detail = details.optJSONObject(i);
              if (detail == null) continue;
              // Only 0 counts as the own side; 1, any other value and a missing field (read as -1)
              // all take the candidate branch.
              int direct = detail.optInt("msg_from", -1); // 0指self, 1指candidate
              View row = null;
              if (direct == 0) { // My(Recruiter) message
                // As RECRUITER the recruiter's lines use the sent layout and the candidate's the
                // received layout; any other identity swaps the sides.
                if (GKIMUserInfoBridge.getInstance().getUserIdentity() == GKIMUserInfoBridge.RECRUITER){
                  row = inflater.inflate(R.layout.ease_row_sent_message_robot, null);
                }else{
                  row = inflater.inflate(R.layout.ease_row_received_message_robot, null);
                }
                // Own-side rows always show robotAvatar with the recruiter default, whichever side
                // of the layout they sit on.
                RoundedImageView userAvatarView = (RoundedImageView) row.findViewById(R.id.iv_userhead);
                userAvatarView.setCornerRadiusDimen(R.dimen.chat_avatar_round_corner);
                EaseUserUtils.setUserAvatar(context, userAvatarView, robotAvatar, R.drawable.ease_default_recruiter_avatar);
              } else { // Candidate's message
                if (GKIMUserInfoBridge.getInstance().getUserIdentity() == GKIMUserInfoBridge.RECRUITER){
                  row = inflater.inflate(R.layout.ease_row_received_message_robot, null);
                }else{
                  row = inflater.inflate(R.layout.ease_row_sent_message_robot, null);
                }
                // Candidate rows always show candidateAvatar with the candidate default.
                RoundedImageView userAvatarView = (RoundedImageView) row.findViewById(R.id.iv_userhead);
                userAvatarView.setCornerRadiusDimen(R.dimen.chat_avatar_round_corner);
                EaseUserUtils.setUserAvatar(context, userAvatarView, candidateAvatar, R.drawable.ease_default_candidate_avatar);
              }

              // Set time if needed
              TextView timestamp = (TextView) row.findViewById(R.id.timestamp);
              // A missing timestamp reads as 0, so it is formatted as the epoch start.
              long msgTime = detail.optLong("timestamp", 0);
              // The first entry always shows its time. A later entry shows its time only when
              // DateUtils.isCloseEnough says it is not close to the previous entry's time, so a
              // run of close entries shows one time label.
              if (i == 0) {
                timestamp.setText(DateUtils.getTimestampString(new Date(msgTime)));
                timestamp.setVisibility(View.VISIBLE);
              } else {
                // Reads the time of the entry just before this one in the array.
                long preMsgTime = details.optJSONObject(i - 1).optLong("timestamp", 0);
                if (DateUtils.isCloseEnough(msgTime, preMsgTime)) {
                  timestamp.setVisibility(View.GONE);
                } else {
                  timestamp.setText(DateUtils.getTimestampString(new Date(msgTime)));
                  timestamp.setVisibility(View.VISIBLE);
                }
              }

              // Set text content
              Spannable span = EaseSmileUtils.getSmiledText(context, detail.optString("msg_content", ""));
              TextView rowContentView = (TextView) row.findViewById(R.id.tv_chatcontent);
              rowContentView.setText(span, TextView.BufferType.SPANNABLE);

              // TODO：set content click callback
              if (row != null) detailContainer.addView(row);
            }
          }

        }else{
            // Default branch: plain text is shown first, and the received sub-branches below may
            // replace it.
            mHistoryView.setVisibility(View.GONE);
            mRobotContainer.setVisibility(View.GONE);
            userAvatarView.setVisibility(View.VISIBLE);
            mJobRecommendLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                mOfferLayout.setVisibility(View.GONE);
            }

            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            // The span is built up front but used only by the plain text paths.
            Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
            // 设置内容
            if (message.direct() == EMMessage.Direct.RECEIVE){

                // Defaults are offer 0, job false and type 1002. The checks run in order job,
                // offer, 2001, 2002, then plain text, so a message with both the job flag and
                // offer value 1 renders as a job list.
                int isOffer = message.getIntAttribute("extend_attr_accept_offer",0);
                boolean is_job = message.getBooleanAttribute("extend_attr_job_recommend",false);
                int attr_type = message.getIntAttribute("extend_attr_rich_content_type",1002);

                if (is_job){
                    mHistoryView.setVisibility(View.GONE);
                    mRobotContainer.setVisibility(View.GONE);
                    userAvatarView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    mOfferLayout.setVisibility(View.GONE);
                    mJobRecommendLayout.setVisibility(View.VISIBLE);
                    mJobRecommendLayout.removeAllViews();

                  // The attribute holds a JSON array string; the empty default fails to parse, the
                  // exception is caught below and the list stays empty.
                  String jsString = message.getStringAttribute("extend_attr_job_recommend_content", "");
                  Log.e("dazhi","工作推荐消息---->"+jsString);

                    JSONArray maArray ;
                  try {
                    maArray = new JSONArray(jsString);
                    // One position card is inflated per array entry and appended in array order.
                    for(int i = 0; i<maArray.length();i++){
                      View view = LayoutInflater.from(context).inflate(R.layout.gk_im_positon_item, null);
                      TextView   storeName     = (TextView)view.findViewById(R.id.store_label);
                      TextView   storeTime     = (TextView)view.findViewById(R.id.update_time_label);
                      TextView   positionName  = (TextView)view.findViewById(R.id.store_position_label);
                      TextView   mSalary_money_TV  = (TextView) view.findViewById(R.id.tv_position_money);
                      ImageView   mSalaryTypeImg = (ImageView) view.findViewById(R.id.img_money_type);
                      ImageView   fast = (ImageView) view.findViewById(R.id.img_fast);
                      ImageView   urgent = (ImageView) view.findViewById(R.id.img_urgent);
                      RoundedImageView   micon = (RoundedImageView)view.findViewById(R.id.store_brand_logo);
                      final JSONObject json = maArray.optJSONObject(i);
                      micon.setCornerRadiusDimen(R.dimen.chat_position_avatar_round_corner);
                      EaseUserUtils.setUserAvatar(context, micon, json.optString("brand_logo"), R.drawable.ease_default_candidate_avatar);

                      // The store name is nested under store_info rather than read from the entry
                      // itself.
                      storeName.setText(json.optJSONObject("store_info").optString("name"));
                      storeTime.setText(json.optString("publish_time_text"));
                      positionName.setText(json.optString("position_name"));

                      // The quick-response and urgent badges each follow their own boolean, which
                      // defaults to false.
                      if (json.optBoolean("response_quickly",false)){
                        fast.setVisibility(View.VISIBLE);
                      }else{
                        fast.setVisibility(View.GONE);
                      }
                      if (json.optBoolean("urgent",false)){
                        urgent.setVisibility(View.VISIBLE);
                      }else{
                        urgent.setVisibility(View.GONE);
                      }
                      // salary_type picks the icon. Hourly, monthly and daily salaries show a
                      // min-max range built by GKUtils.concatSalary with the 元 unit, while any
                      // other type shows salary_text and hides the icon.
                      JSONObject data = json.optJSONObject("salary_info");
                      int type = data.optInt("salary_type", 0);
                      int min = data.optInt("min_salary", 0);
                      int max = data.optInt("max_salary", 0);
                      switch (type) {
                        case EaseConstant.SALARY.TYPE_HOUR:
                          mSalaryTypeImg.setVisibility(View.VISIBLE);
                          mSalary_money_TV.setText(GKUtils.concatSalary(min, max, "元"));;
                          mSalaryTypeImg.setBackgroundResource(R.drawable.ic_salary_type_hour);
                          break;

                        case EaseConstant.SALARY.TYPE_MONTH:
                          mSalaryTypeImg.setVisibility(View.VISIBLE);
                          mSalary_money_TV.setText(GKUtils.concatSalary(min, max, "元"));
                          mSalaryTypeImg.setBackgroundResource(R.drawable.ic_salary_type_month);
                          break;

                        case EaseConstant.SALARY.TYPE_DAY:
                          mSalaryTypeImg.setVisibility(View.VISIBLE);
                          mSalary_money_TV.setText(GKUtils.concatSalary(min, max, "元"));
                          mSalaryTypeImg.setBackgroundResource(R.drawable.ic_salary_type_day);
                          break;

                        default:
                          mSalary_money_TV.setText(data.optString("salary_text"));
                          mSalaryTypeImg.setVisibility(View.GONE);
                          break;
                      }
                      // The message's rich content type, default 1002, is captured so it can be
                      // passed to clickPosition along with the id.
                      final int messageType = message.getIntAttribute("extend_attr_rich_content_type",1002);
                      view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                          // The click passes job_info.id; a missing job_info or an empty id means
                          // the click does nothing.
                          JSONObject js = json.optJSONObject("job_info");
                          if (js != null) {
                            String appid = js.optString("id");
                            if (!TextUtils.isEmpty(appid)) {
                              mClickListener.clickPosition(appid, messageType);
                            }
                          }
                        }
                      });
                      mJobRecommendLayout.addView(view);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                } else if(isOffer == 1){

                  // The accepted flag, default false, chooses between showing the accept and
                  // refuse buttons or only the accepted label.
                  boolean is_accept = message.getBooleanAttribute("extend_attr_accept_offer_ok",false);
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
                    // The offer text is the message body itself.
                    EMTextMessageBody body = (EMTextMessageBody)message.getBody();
                    mContentTV.setText(body.getMessage());
                    // The refuse and accept callbacks carry no message data, so the listener must
                    // know which offer is meant from its own state.
                    mRefuseTV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mClickListener.clickRefuseOffer();
                        }
                    });

                    mAcceptTV.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mClickListener.clickAcceptOffer();
                        }
                    });
                }else if(attr_type == 2001){ //单栏web消息
                    // A single web card reuses the job host layout, so the same clearing and
                    // hiding steps apply.
                    mHistoryView.setVisibility(View.GONE);
                    mRobotContainer.setVisibility(View.GONE);
                    userAvatarView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    mOfferLayout.setVisibility(View.GONE);
                    mJobRecommendLayout.setVisibility(View.VISIBLE);
                    mJobRecommendLayout.removeAllViews();

                  // Only the first element of this JSON array is used.
                  final String jsString= message.getStringAttribute("extend_attr_rich_content","");
                  RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.gk_single_im_web, null);
                  TextView single_im_tv1= (TextView) view.findViewById(R.id.single_im_1);
                  TextView single_im_tv2= (TextView) view.findViewById(R.id.single_im_2);
                  RoundedImageView mbg = (RoundedImageView) view.findViewById(R.id.store_brand_bg);
                  RoundedImageView micon = (RoundedImageView) view.findViewById(R.id.store_brand_logo);
                  micon.setCornerRadiusDimen(R.dimen.chat_avatar_round_corner);
                  try {
                    JSONArray maArray = new JSONArray(jsString);

                    // An empty array makes getJSONObject throw; it is caught below and no card is
                    // added.
                    final JSONObject jsonObject = maArray.getJSONObject(0);
                    single_im_tv1.setText(jsonObject.optString("title"));
                    single_im_tv2.setText(jsonObject.optString("subtitle"));

                    // The small logo comes from subhead_img_url and the large background from
                    // head_img_url, both falling back to the candidate default.
                    EaseUserUtils.setUserAvatar(context, micon, jsonObject.optString("subhead_img_url"), R.drawable.ease_default_candidate_avatar);
                    EaseUserUtils.setUserAvatar(context, mbg, jsonObject.optString("head_img_url"), R.drawable.ease_default_candidate_avatar);

                    view.setOnClickListener(new OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // The click passes the whole JSON object rather than a single field.
                        mClickListener.clickWebDetail(jsonObject);
                      }
                    });
                    mJobRecommendLayout.addView(view);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }

                }else if(attr_type == 2002){ // multi-item web message: header first, then items

                  // Element 0 becomes a header card and each later element a list item, so a
                  // three-element array gives one header and two items.
                  mHistoryView.setVisibility(View.GONE);
                  mRobotContainer.setVisibility(View.GONE);
                  userAvatarView.setVisibility(View.GONE);
                  contentView.setVisibility(View.GONE);
                  mOfferLayout.setVisibility(View.GONE);
                  mJobRecommendLayout.setVisibility(View.VISIBLE);
                  mJobRecommendLayout.removeAllViews();

                  String jsString = message.getStringAttribute("extend_attr_rich_content","");
                  JSONArray moreArray ;
                  try {
                    moreArray = new JSONArray(jsString);
                    for(int i =0;i<moreArray.length();i++) {
                      if(i == 0){
                        final RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gk_more_im_web_head, null);
                        TextView more_im_tv = (TextView) view.findViewById(R.id.more_im_tv);
                        RoundedImageView mbg = (RoundedImageView) view.findViewById(R.id.store_brand_bg);
                        // At this point i is 0, so this is the same element the header loop step
                        // is on.
                        final JSONObject jsonObject = moreArray.getJSONObject(0);
                        more_im_tv.setText(jsonObject.optString("title"));
                        EaseUserUtils.setUserAvatar(context, mbg, jsonObject.optString("head_img_url"), R.drawable.ease_default_candidate_avatar);
                        view.setOnClickListener(new OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            mClickListener.clickWebDetail(jsonObject);
                          }
                        });
                        mJobRecommendLayout.addView(view);
                      } else {
                        // Item cards use a separate layout with a small logo instead of the
                        // header's background image.
                        final RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gk_more_im_web_item, null);
                        TextView more_im_tv = (TextView) view.findViewById(R.id.more_im_tv);
                        RoundedImageView micon = (RoundedImageView) view.findViewById(R.id.more_item_logo);
                        // A non-object element makes getJSONObject throw; the loop stops, and the
                        // header and items added before it stay shown.
                        final JSONObject item = moreArray.getJSONObject(i);
                        more_im_tv.setText(item.optString("title"));
                        EaseUserUtils.setUserAvatar(context, micon, item.optString("head_img_url"), R.drawable.ease_default_candidate_avatar);
                        view.setOnClickListener(new OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            // Each card's click passes its own element, so the header and every
                            // item open their own detail.
                            mClickListener.clickWebDetail(item);
                          }
                        });
                        mJobRecommendLayout.addView(view);
                      }
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                } else{
                    // Fallback for received messages with none of the rich attributes, including
                    // type values other than 2001 and 2002.
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(span, TextView.BufferType.SPANNABLE);
                }
            }else{
                // Sent messages always render as plain text with emoticons, whatever attributes
                // they carry.
                contentView.setText(span, TextView.BufferType.SPANNABLE);
            }
        }
        // Reached by every branch.
        handleTextMessage();
    }

    /**
     * handle text message
     */  
    protected void handleTextMessage() {
        // Sent messages register the send callback, then map the status. CREATE and FAIL show the
        // status view, INPROGRESS shows the progress bar, and SUCCESS hides both.
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            switch (message.status()) {
            case CREATE:
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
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
            // A read ack is sent only for one-to-one chat messages not already acked, so group and
            // chat-room messages are never acked here; a failed ack is only logged.
            if(!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat){
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onUpdateView() {
        // Refreshes the whole adapter rather than this single row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }

  /**
   * Builds a price label in HTML and returns it as plain text: Html.fromHtml turns the &yen;
   * entity into the yen sign. Any max below min gives the open form, so concatSalary(15, 0,
   * "元") gives "¥ 15+元", concatSalary(15, 15, "元") gives "¥ 15元" and concatSalary(15, 20, "元")
   * gives "¥ 15 - 20元".
   */
  public String concatSalary(int min, int max, String unit) {
    String result;
    if (max < min) {
      //99元+
      result = String.format("&yen; %d+%s", min, unit);
    } else if (max == min){
      //99元
      result = String.format("&yen; %d%s", min, unit);
    } else {
      // 99元-99元
      result = String.format("&yen; %d - %d%s", min, max, unit);
    }

    // Converting through Html.fromHtml and back to a String removes the markup, so callers get
    // plain text with the yen sign already decoded.
    return Html.fromHtml(result).toString();
  }
}
