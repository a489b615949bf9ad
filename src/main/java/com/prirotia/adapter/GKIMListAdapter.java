/*
 * Feeds an expandable chat list: each group is a JSON object for one store, and its
 * "application_list" array supplies the child rows, one per application. Group rows show name,
 * logo, unread badge and last time. When the group is flagged "isSingle" they also show the latest
 * chat message or event of its one application, otherwise a fixed summary text. Child rows pick
 * between the chat message in mMessages keyed by application id and the "latest_event_record",
 * whichever is newer, and show a red dot from mUnReadCountMap under the same id.
 * setTextViewContent turns a chat message into its preview text.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.prirotia.R;
import com.hyphenate.easeui.utils.GKUtils;
import com.gikoo5lib.widget.BadgeView;
import com.gikoo5lib.widget.image.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKIMListAdapter extends BaseExpandableListAdapter {
    /**
     * Group objects; every count and view method reads them by position, so the list must not
     * change without notifying the adapter.
     */
    private List<JSONObject> mList;
    /**
     * Latest chat message per application id, looked up with the child's "id" string, or "" when
     * that key is absent.
     */
    private HashMap<String, EMMessage> mMessages;

    /**
     * Unread counts per application id, used only for the child red dot; the group badge comes
     * from the group JSON instead.
     */
    private HashMap<String, Integer> mUnReadCountMap;
    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public GKIMListAdapter(Context context, List<JSONObject> list, HashMap<String, EMMessage> messages,
                           HashMap<String, Integer> unReadCount) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mList = list;
        mMessages = messages;
        mUnReadCountMap = unReadCount;
        imageOptions = new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer())
                .considerExifParams(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns the group's "application_list" array, which is null when that key is missing or not
     * an array. If the group object is null or the lookup throws, the returned array is the local
     * one holding a single empty object, which getChildrenCount treats as no children.
     */
    private JSONArray getChildArray(int groupPosition) {
        JSONArray childrenArray = new JSONArray();
        try {
            JSONObject jsonObj = mList.get(groupPosition);
            if (jsonObj != null) {
                JSONObject all = new JSONObject();
                childrenArray.put(all);
                childrenArray = jsonObj.optJSONArray("application_list");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return childrenArray;
    }

    @Override
    public int getGroupCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        JSONArray childArray = getChildArray(groupPosition);
        // Only lists with two or more entries expand: a store with one application reports 0
        // children and shows that application in its group row, while three applications report 3.
        return childArray != null && childArray.length() > 1 ? childArray.length() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JSONArray childArray = getChildArray(groupPosition);
        return childArray != null ? childArray.optJSONObject(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so an id only identifies a row within
        // one data snapshot.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        JSONObject groupObj = mList.get(groupPosition);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gk_im_list_group_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.im_name_txt);
            viewHolder.recommend = (TextView) convertView.findViewById(R.id.im_recommend);
            viewHolder.time = (TextView) convertView.findViewById(R.id.im_time_txt);
            viewHolder.msg = (TextView) convertView.findViewById(R.id.im_content_txt);
            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.icon_userhead);
            // The badge is attached to the round avatar once per inflated view; later binds only
            // change its count and visibility.
            viewHolder.mbadg = new BadgeView(mContext);
            viewHolder.mbadg.setBadgeGravity(Gravity.RIGHT);
            viewHolder.mbadg.setBadgeMargin(0);
            viewHolder.mbadg.setTargetView(viewHolder.icon);
            convertView.setTag(R.id.tag_group, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_group);
        }
        // These two tags let a click handler find the row: group rows carry their group position
        // and -1 as the child position.
        convertView.setTag(R.id.tag_group_click, groupPosition);
        convertView.setTag(R.id.tag_child_click, -1);

        int unReadCount = groupObj.optInt("un_read_msg_count");
        // Both branches set count and visibility, since a recycled view may still show a badge
        // from another group.
        if (unReadCount > 0) {
            viewHolder.mbadg.setBadgeCount(unReadCount);
            viewHolder.mbadg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mbadg.setBadgeCount(0);
            viewHolder.mbadg.setVisibility(View.GONE);
        }

        viewHolder.name.setText(groupObj.optString("name"));
        String logo = groupObj.optString("brand_logo");
        ImageLoader.getInstance().displayImage(logo, viewHolder.icon, imageOptions);
        long time = groupObj.optLong("last_msg_time");
        // A missing or zero "last_msg_time" (optLong gives 0) hides the time view.
        if(time>0) {
            viewHolder.time.setText(GKUtils.getFormatDate(time));
            viewHolder.time.setVisibility(View.VISIBLE);
        }else{
            viewHolder.time.setVisibility(View.GONE);
        }
        JSONArray childArray = getChildArray(groupPosition);
        // Single-application groups take their preview from the first application entry; the rest
        // get the fixed summary text.
        if(groupObj.optBoolean("isSingle")){
            JSONObject jsonObj = childArray.optJSONObject(0);

            JSONObject json_pro = jsonObj.optJSONObject("latest_event_record");
            // Without an event record, a placeholder with the current time and a default text is
            // used.
            if (json_pro == null) {
                try {
                    json_pro = new JSONObject();
                    json_pro.put("timestamp", System.currentTimeMillis());
                    json_pro.put("display_text", "您申请了这个岗位");
                } catch (Exception e) {
                }
            }

            EMMessage message = mMessages.get(jsonObj.optString("id", ""));
            // The chat message wins only when it is at least as new as the group's
            // "last_msg_time"; e.g. with time 1000, a message at 1000 is shown, while one at 999
            // falls back to the event text.
            if(message!=null&&message.getMsgTime()>=time) {
                setTextViewContent(message, viewHolder.msg, message.direct ==  EMMessage.Direct.SEND);
            }else{
                if (json_pro.optString("display_text") == null) {
                    viewHolder.msg.setText("");
                } else {
                    viewHolder.msg.setText(json_pro.optString("display_text"));
                }
            }

            // Visibility is set in both branches so a recycled row does not keep another group's
            // recommend label.
            if (jsonObj.optBoolean("from_recommend")) {
                viewHolder.recommend.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recommend.setVisibility(View.GONE);
            }
        }else{
            viewHolder.recommend.setVisibility(View.GONE);
            viewHolder.msg.setText("正与该门店下多个岗位进行沟通");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        JSONObject jsonObj = null;
        JSONArray childArray = getChildArray(groupPosition);
        if (childArray != null) {
            jsonObj = childArray.optJSONObject(childPosition);
        }
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gk_im_list_child_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.im_name_txt);
            viewHolder.recommend = (TextView) convertView.findViewById(R.id.im_recommend);
            viewHolder.time = (TextView) convertView.findViewById(R.id.im_time_txt);
            viewHolder.msg = (TextView) convertView.findViewById(R.id.im_content_txt);
            viewHolder.img_red_point = (ImageView) convertView.findViewById(R.id.red_point);
            convertView.setTag(R.id.tag_child, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_child);
        }

        convertView.setTag(R.id.tag_group_click, groupPosition);
        // Child rows carry their real child position in the click tag, unlike group rows, which
        // carry -1.
        convertView.setTag(R.id.tag_child_click, childPosition);

        viewHolder.name.setText(jsonObj.optString("position_name"));

        JSONObject json_pro = jsonObj.optJSONObject("latest_event_record");
        // The placeholder timestamp is the string "0"; optLong parses it to 0, so the time stays
        // blank unless a newer chat message exists.
        if (json_pro == null) {
            try {
                json_pro = new JSONObject();
                json_pro.put("timestamp", "0");
                json_pro.put("display_text", "您申请了这个岗位");
            } catch (Exception e) {
            }
        }

        long time = json_pro.optLong("timestamp");
        EMMessage message = mMessages.get(jsonObj.optString("id", ""));
        // Here the message must be strictly newer than the event: with an event at 1000, a message
        // at 1000 loses and the event text is shown, while one at 1001 wins and its own time is
        // displayed.
        if(message != null && message.getMsgTime() > time){
            viewHolder.time.setText(GKUtils.getFormatDate(message.getMsgTime()));
            setTextViewContent(message, viewHolder.msg, message.direct ==  EMMessage.Direct.SEND);
        }else {
            // With neither an event nor a chat message there is no time to show.
            viewHolder.time.setText(time > 0 ? GKUtils.getFormatDate(time) : "");
            if (json_pro.optString("display_text") == null) {
                viewHolder.msg.setText("");
            } else {
                viewHolder.msg.setText(json_pro.optString("display_text"));
            }
        }

        // The dot is reset first because views are reused; it shows only when the map holds a
        // count above zero for this application id.
        viewHolder.img_red_point.setVisibility(View.GONE);
        String appid = jsonObj.optString("id", "");
        if (mUnReadCountMap.containsKey(appid)) {
            if (mUnReadCountMap.get(appid) > 0) {
                viewHolder.img_red_point.setVisibility(View.VISIBLE);
            }
        }

        if (jsonObj.optBoolean("from_recommend")) {
            viewHolder.recommend.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recommend.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by group and child rows; group rows fill icon and mbadg, child rows fill
     * img_red_point, and the other fields are used by both.
     */
    private class ViewHolder {
        public RoundedImageView icon;
        public BadgeView mbadg;
        public TextView name;
        public TextView recommend;
        public TextView time;
        public TextView msg;
        public ImageView img_red_point;
    }

    /**
     * Writes a preview of the message into textView. For sent messages the name comes from the
     * "to" display-name attribute, otherwise from the "from" one; only the received-side string
     * resources are formatted with that name.
     */
    private void setTextViewContent(EMMessage message, TextView textView, boolean isSend){
        String realname = message.getStringAttribute("extend_attr_from_displayname", null);
        if(isSend){
            realname = message.getStringAttribute("extend_attr_to_displayname", null);
        }
        // The text depends on the message type; a type that none of the branches below covers
        // leaves textView unchanged.
        EMMessage.Type type = message.getType();
        if (type == EMMessage.Type.TXT) {
            // Robot messages carry JSON, taken from the robot content attribute or, when that is
            // absent, from the text body; the preview is the "msg_content" of the last entry in
            // its "detail" array.
            if(message.getIntAttribute("extend_attr_robot", 0) == 1){
                String robotMessage = message.getStringAttribute("extend_attr_robot_content", null);
                if(robotMessage == null){
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    robotMessage = txtBody.getMessage();
                }
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(robotMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the JSON does not parse or has no details, the text view is left as it was.
                if(jsonObj != null) {
                    JSONArray details = jsonObj.optJSONArray("detail");
                    if(details !=null && details.length() > 0){
                        JSONObject detail = details.optJSONObject(details.length() - 1);
                        Spannable span = EaseSmileUtils.getSmiledText(mContext, detail.optString("msg_content", ""));
                        textView.setText(span, TextView.BufferType.SPANNABLE);
                    }
                }
            }else {
                TextMessageBody txtBody = (TextMessageBody) message.getBody();
                // A body exactly equal to this fixed invitation text is replaced by a localized
                // interview string chosen by direction.
                if(txtBody.getMessage()!=null&&txtBody.getMessage().equals("给您发送了一个面试邀请，请确认。")){
                    if (isSend) {
                        textView.setText(mContext.getString(R.string.message_interview2));
                    } else {
                        textView.setText(mContext.getString(R.string.message_interview, realname));
                    }
                }else {
                    Spannable span = EaseSmileUtils.getSmiledText(mContext, txtBody.getMessage());
                    textView.setText(span, TextView.BufferType.SPANNABLE);
                }
            }
        } else if (type == EMMessage.Type.IMAGE) {
            if (isSend) {
                textView.setText(mContext.getString(R.string.message_image2));
            } else {
                textView.setText(mContext.getString(R.string.message_image, realname));
            }
        } else if (type == EMMessage.Type.VIDEO) {
            if (isSend) {
                textView.setText(mContext.getString(R.string.message_video2));
            } else {
                textView.setText(mContext.getString(R.string.message_video, realname));
            }
        } else if (type == EMMessage.Type.VOICE) {
            if (isSend) {
                textView.setText(mContext.getString(R.string.message_voice2));
            } else {
                textView.setText(mContext.getString(R.string.message_voice, realname));
            }
        } else if (type == EMMessage.Type.LOCATION) {
            if (isSend) {
                textView.setText(mContext.getString(R.string.message_location2));
            } else {
                textView.setText(mContext.getString(R.string.message_location, realname));
            }
        } else if (type == EMMessage.Type.FILE) {
            if (isSend) {
                textView.setText(mContext.getString(R.string.message_file2));
            } else {
                textView.setText(mContext.getString(R.string.message_file, realname));
            }
        }
    }

    /**
     * Built in the constructor with RGB_565 bitmaps, memory and disk caching, and no reset before
     * loading, so a reused avatar keeps its old image until the new one arrives.
     */
    private DisplayImageOptions imageOptions;
}
