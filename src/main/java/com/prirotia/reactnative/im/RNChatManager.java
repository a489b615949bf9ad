package com.prirotia.reactnative.im;

import android.content.Intent;
import android.text.TextUtils;

import com.easemob.redpacketui.utils.RedPacketUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.prirotia.R;
import com.prirotia.ui.im.GKIMChatPager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RNChatManager extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    public RNChatManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNChatManager";
    }

    @ReactMethod
    public void showWithDrawalView(){
        RedPacketUtil.startChangeActivity(mReactContext);
    }

    /**
     * 获取所有会话记录
     */
    @ReactMethod
    public void getAllConversation(String filterObj, Callback callback){
        // Builds one JSON string for the callback: the assistant conversation under "gikoo",
        // stores with their applications under "results", and the summed unread count under
        // "total_unread". Every path invokes the callback exactly once.
        JSONObject backJson = new JSONObject();
        try {

            JSONObject gikoo = new JSONObject();
            // The assistant's chat id, name and icon come from preferences. An empty id gives a
            // conversation lookup with an empty name.
            String im_id = GKPreferences.getString("little_gikooer_im_id", "");
            String name = GKPreferences.getString("little_gikooer_im_username","");
            String icon = GKPreferences.getString("little_gikooer_im_icon","");
            gikoo.put("hx_username",im_id);
            gikoo.put("realname",name);
            gikoo.put("icon", icon);
            int mGikooUnReadCount = 0;
            // With no conversation, the entry still carries unread 0 and empty date and message,
            // so the shape stays the same.
            EMConversation gikoo_conversation = EMClient.getInstance().chatManager().getConversation(im_id);
            if (gikoo_conversation != null) {
                List<EMMessage> allmsg = gikoo_conversation.getAllMessages();
                for (int k = 0; k < allmsg.size(); k++) {
                    if (allmsg.get(k).isUnread()) {
                        mGikooUnReadCount++;
                    }
                }
                gikoo.put("unread", mGikooUnReadCount);
                EMMessage message = gikoo_conversation.getLastMessage();
                if (message != null) {
                    gikoo.put("date", GKUtils.formatDateTime(new Date(message.getMsgTime())));
                    gikoo.put("message", getMessageString(message));
                } else {
                    gikoo.put("date", "");
                    gikoo.put("message", "");
                }
            } else {
                gikoo.put("unread", 0);
                gikoo.put("date", "");
                gikoo.put("message", "");
            }
            backJson.put("gikoo", gikoo);
            int mAllUnreadMsgCount = 0;
            JSONArray allJobJson = new JSONArray();
            // An empty filter answers with "gikoo" and an empty results list only. No total_unread
            // is set on this path.
            if (TextUtils.isEmpty(filterObj)){
                backJson.put("results", allJobJson);
                callback.invoke(backJson.toString());
                return;
            }
            JSONObject response = new JSONObject(filterObj);
            JSONArray results = response.optJSONArray("results");
            // Missing or empty results still report total_unread as 0.
            if (null == results || results.length() == 0) {
                backJson.put("results", allJobJson);
                backJson.put("total_unread",mAllUnreadMsgCount);
                callback.invoke(backJson.toString());
                return;
            }
            ArrayList<JSONObject> storeList = new ArrayList<>();
            for (int i = 0; i < results.length(); i ++) {
                JSONObject store_Object = new JSONObject();
                JSONObject jsonObject = results.optJSONObject(i);
                JSONArray marArray = jsonObject.optJSONArray("application_list");
                int un_read_msg_count = 0;
                ArrayList<JSONObject> childList = new ArrayList<>();
                // A store without applications gets no details, date "" and last_time 0, as a
                // chat without messages does.
                for (int j = 0; marArray != null && j < marArray.length(); j ++) {
                    JSONObject job_Object = new JSONObject();
                    JSONObject child_json = marArray.optJSONObject(j);
                    JSONObject huanxinObject = child_json.optJSONObject("manager_huanxin_info");
                    // Without manager_huanxin_info, the chat fields are empty strings.
                    String username = null == huanxinObject ? "" : huanxinObject.optString("username","");
                    String imicon = null == huanxinObject ? "" : huanxinObject.optString("icon","");
                    String imname = null == huanxinObject ? "" : huanxinObject.optString("display_name","");
                    String applicationId = child_json.optString("id");
                    job_Object.put("id", applicationId);
                    job_Object.put("hx_username", username);
                    job_Object.put("icon", imicon);
                    job_Object.put("realname", imname);
                    job_Object.put("position", child_json.optString("position_name"));
                    job_Object.put("status", child_json.optInt("status"));
                    job_Object.put("has_owner", child_json.optBoolean("has_owner"));
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
                    int job_unreadcount = 0;
                    EMMessage lastMessage = null;
                    if (conversation != null) {
                        List<EMMessage> allmsg = conversation.getAllMessages();
                        for (int k = 0; k < allmsg.size(); k ++) {
                            EMMessage message = allmsg.get(k);
                            // Only messages tagged with this application's id count. lastMessage
                            // ends as the last tagged message in list order, and unread counts
                            // only tagged unread ones.
                            if (applicationId.equals(message.getStringAttribute("extend_attr_message_tag", null))) {
                                lastMessage = message;
                                if (message.isUnread()){
                                    job_unreadcount ++;
                                }
                            }
                        }
                    }
                    if (job_unreadcount > 0)un_read_msg_count += job_unreadcount;
                    job_Object.put("unread",job_unreadcount);
                    JSONObject json_pro = child_json.optJSONObject("latest_event_record");
                    // Zero stands for "none" on either side. The server event record and the chat
                    // message are compared by timestamp.
                    long lastTime = 0,  message_time = 0;
                    if (null != json_pro)
                        lastTime = json_pro.optLong("timestamp");
                    if (lastMessage != null)
                        message_time = lastMessage.getMsgTime();
                    // The server event wins only when strictly newer. A tie shows the chat
                    // message.
                    if (lastTime > message_time){
                        job_Object.put("last_time",lastTime);
                        job_Object.put("message", json_pro.optString("display_text"));
                        job_Object.put("date",GKUtils.formatDateTime(new Date(lastTime)));
                    }else {
                        job_Object.put("last_time",message_time);
                        if (lastMessage != null) {
                            job_Object.put("message", getMessageString(lastMessage));
                            job_Object.put("date",GKUtils.formatDateTime(new Date(lastMessage.getMsgTime())));
                        } else {
                            job_Object.put("message", "");
                            job_Object.put("date", "");
                        }
                    }
                    childList.add(job_Object);
                }
                // Sorting newest first must happen before the store's date and last_time are taken
                // from element 0 below.
                Collections.sort(childList, comp);
                JSONArray jobArray = new JSONArray();
                for (int a = 0 ; a < childList.size(); a ++ ) {
                    jobArray.put(childList.get(a));
                }
                store_Object.put("details",jobArray);
                store_Object.put("unread",un_read_msg_count);
                store_Object.put("store",jsonObject.optString("name"));
                store_Object.put("icon",jsonObject.optString("brand_logo"));
                store_Object.put("date",childList.isEmpty() ? "" : childList.get(0).opt("date"));
                store_Object.put("last_time",childList.isEmpty() ? 0 : childList.get(0).opt("last_time"));
                mAllUnreadMsgCount = mAllUnreadMsgCount + un_read_msg_count;
                storeList.add(store_Object);
            }
            // Stores are ordered by their newest application's last_time.
            Collections.sort(storeList, comp);
            for (int b = 0; b < storeList.size(); b++){
                allJobJson.put(storeList.get(b));
            }
            backJson.put("total_unread",mAllUnreadMsgCount);
            backJson.put("results", allJobJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(backJson.toString());
    }

    /**
     * Orders by last_time descending. For example, 200 sorts before 100, and equal or missing
     * times (read as 0) compare as 0.
     */
    Comparator<Object> comp = new Comparator<Object>() {
        @Override
        public int compare(Object obj1, Object obj2) {
            JSONObject c1 = (JSONObject) obj1;
            JSONObject c2 = (JSONObject) obj2;
            long flag = c1.optLong("last_time") - c2.optLong("last_time");
            return (flag < 0) ? 1 : ((flag > 0) ? -1 : 0);
        }
    };

    /**
     * 打开聊天界面
     */
    @ReactMethod
    public void openChatPager(String to_username, String to_displayname, String to_avatar, String from_displayname, String from_avatar, String applyId) {

        // Without a target user no chat is opened.
        if (TextUtils.isEmpty(to_username))
            return;
        // Non-empty sender name and avatar overwrite the stored values. Empty ones keep the
        // previously stored values, which are then sent as the from extras.
        if (!TextUtils.isEmpty(from_avatar)){
            GKPreferences.putString("icon", from_avatar);
        }
        if (!TextUtils.isEmpty(from_displayname)){
            GKPreferences.putString("real_name", from_displayname);
        }
        Intent intent = new Intent(mReactContext, GKIMChatPager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", to_username);
        intent.putExtra("extend_attr_to_displayname", to_displayname);
        intent.putExtra("extend_attr_to_avatar", to_avatar);
        // The application id tags the chat. getAllConversation matches messages by this same tag.
        intent.putExtra("extend_attr_message_tag", applyId);
        intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
        intent.putExtra("extend_attr_from_avatar", GKPreferences.getString("icon", ""));
        intent.putExtra("extend_attr_from_displayname", GKPreferences.getString("real_name", ""));
        try {
            // With no current activity, or if starting it fails, the error is printed and nothing
            // opens.
            getCurrentActivity().startActivity(intent);
            getCurrentActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview line for a message. Unlisted message types give an empty string.
     */
    private String getMessageString(EMMessage message){

        boolean isSend = true;
        if (message.direct() != EMMessage.Direct.SEND){
            isSend = false;
        }
        String mText = "";
        // Names the other side: the recipient's display name for sent messages, the sender's for
        // received ones. It is null if the attribute is absent.
        String realname = message.getStringAttribute("extend_attr_from_displayname", null);
        if (isSend){
            realname = message.getStringAttribute("extend_attr_to_displayname", null);
        }
        EMMessage.Type type = message.getType();
        if (type == EMMessage.Type.TXT) {
            // Red-packet and big-expression flags take precedence over the plain text body,
            // checked in this order.
            if (message.getBooleanAttribute("is_money_msg", false)){
                mText = "你有一个红包未领取";
            }else if(message.getBooleanAttribute("is_open_money_msg", false)){
                String gikooerName = GKPreferences.getString("little_gikooer_im_username");
                mText = String.format("你领取了%s的红包", gikooerName);
            }else if(message.getBooleanAttribute("em_is_big_expression", false)){
                mText = realname + ": [表情图片]";
            }else {
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                mText = txtBody.getMessage();
            }
        }else if (type == EMMessage.Type.IMAGE) {
            if (isSend){
                mText = mReactContext.getString(R.string.message_image2);
            }else {
                mText = mReactContext.getString(R.string.message_image, realname);
            }
        }else if (type == EMMessage.Type.VIDEO) {
            if (isSend){
                mText = mReactContext.getString(R.string.message_video2);
            }else {
                mText = mReactContext.getString(R.string.message_video, realname);
            }
        }else if (type == EMMessage.Type.VOICE) {
            if (isSend){
                mText = mReactContext.getString(R.string.message_voice2);
            }else {
                mText = mReactContext.getString(R.string.message_voice, realname);
            }
        }else if (type == EMMessage.Type.LOCATION) {
            if (isSend){
                mText = mReactContext.getString(R.string.message_location2);
            }else {
                mText = mReactContext.getString(R.string.message_location, realname);
            }
        }else if (type == EMMessage.Type.FILE) {
            if (isSend){
                mText = mReactContext.getString(R.string.message_file2);
            }else {
                mText = mReactContext.getString(R.string.message_file, realname);
            }
        }
        return mText;
    }
}
