/*
 * Builds the message list from one request plus local chat history. loadApplications fetches the
 * applications, then refresh rebuilds everything from them: collectMessages scans local
 * conversations for each application, and refresh folds the results into one group per store with
 * summed unread counts and the newest time. refresh runs again whenever a message arrives, so
 * counts stay current without new requests, and it always ends by posting the total unread count.
 */
package com.prirotia.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.adapter.GKIMListAdapter;
import com.prirotia.events.IMCountChangeEvent;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.im.utils.IMHelper;
import com.prirotia.im.utils.IMParams;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表（用户中心的“消息”页）：我的申请按门店分组，每个申请配上与门店聊天的最新一条消息和未读数。
 * 申请来自 GET_USER_APPLY；消息是 huanxin_info 里各用户会话中 extend_attr_message_tag 为申请 id 的消息。
 * 未读总数变化时发出 IMCountChangeEvent；点一个申请打开和它的招聘方的聊天（IMHelper）。
 */
public class GKIMListFragment extends Fragment implements EMChatManager.MessageListener {

    private ExpandableListView mListView;
    private View mEmptyView;
    /**
     * Raw results of the last successful request; a failed reply or one without results keeps the
     * previous array.
     */
    private JSONArray mApplications = new JSONArray();
    /**
     * These three collections are handed to the adapter once in onCreateView, so refresh clears
     * and refills them in place instead of replacing them.
     */
    private List<JSONObject> mGroups = new ArrayList<>();
    /**
     * Keyed by application id; filled by collectMessages.
     */
    private HashMap<String, EMMessage> mMessages = new HashMap<>();
    /**
     * Unread count per application id, stored even when it is 0.
     */
    private HashMap<String, Integer> mUnReadCount = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gk_im_list_fragment, container, false);
        mListView = (ExpandableListView) view.findViewById(R.id.im_list);
        mEmptyView = view.findViewById(R.id.im_list_empty);
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(new GKIMListAdapter(getActivity(), mGroups, mMessages, mUnReadCount));
        // 只有一个申请的门店点开就是聊天；多个申请的展开后点某个申请
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                JSONObject group = mGroups.get(groupPosition);
                // Returning false lets the list do its default expand or collapse for stores with
                // several applications.
                if (!group.optBoolean("isSingle")) {
                    return false;
                }
                // A single-application store opens that application's chat directly and consumes
                // the click, so it never expands.
                openChat(group.optJSONArray("application_list").optJSONObject(0).optString("id"));
                return true;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child is cast to the entry JSONObject, whose id names the application.
                openChat(((JSONObject) parent.getExpandableListAdapter().getChild(groupPosition, childPosition)).optString("id"));
                return true;
            }
        });
        // Registered here and removed in onDestroyView, so messages only trigger refreshes while
        // the view exists.
        EMChatManager.getInstance().addMessageListener(this);
        loadApplications();
        return view;
    }

    @Override
    public void onDestroyView() {
        EMChatManager.getInstance().removeMessageListener(this);
        // Cancels the application request by the same tag it was sent with, so a late reply is not
        // delivered to a destroyed view.
        GKHttpApi.getInstance().cancelAll("GKIMListFragment");
        super.onDestroyView();
    }

    private void loadApplications() {
        GKHttpApi.getInstance().get(getActivity(), GKApi.GET_USER_APPLY, "GKIMListFragment", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null && response.optJSONArray("results") != null) {
                    mApplications = response.optJSONArray("results");
                    refresh();
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
            }
        });
    }

    /** 新消息到来（可能不在主线程）时重新统计 */
    @Override
    public void onMessage(EMMessage message) {
        // Skipped when the fragment is detached, since there is no activity to post to.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        // Returns until onCreateView has created the list.
        if (mListView == null) {
            return;
        }
        mMessages.clear();
        mUnReadCount.clear();
        // Insertion order keeps stores in the order their first application appears in the
        // results.
        Map<String, JSONObject> stores = new LinkedHashMap<>();
        int total = 0;
        try {
            for (int i = 0; i < mApplications.length(); i++) {
                JSONObject application = mApplications.getJSONObject(i);
                String id = application.optString("id");
                // Must run before mMessages.get(id) below, because it is what fills the latest
                // message for this id.
                int unread = collectMessages(application);
                total += unread;
                JSONObject job = application.optJSONObject("job");
                String storeName = application.optString("store_name");
                JSONObject group = stores.get(storeName);
                if (group == null) {
                    // A store's name and brand logo come from its first application; later ones
                    // only add children and counts.
                    group = new JSONObject().put("name", storeName).put("application_list", new JSONArray())
                            .put("brand_logo", job == null || job.optJSONObject("brand") == null ? ""
                                    : job.optJSONObject("brand").optString("logo"));
                    stores.put(storeName, group);
                }
                JSONObject event = application.optJSONObject("newest_event");
                // No event, or a time that does not parse, counts as time 0.
                long eventTime = event == null ? 0 : parseTime(event.optString("occurrence_time"));
                JSONObject child = new JSONObject().put("id", id).put("position_name", application.optString("position_name"))
                        .put("from_recommend", application.optBoolean("from_recommend"));
                if (event != null) {
                    child.put("latest_event_record", new JSONObject().put("timestamp", eventTime)
                            .put("display_text", event.optString("text")));
                }
                EMMessage message = mMessages.get(id);
                // The entry's activity time is the later of its newest event and newest tagged
                // message: an event at 1000 ms and a message at 1500 ms give 1500.
                long lastTime = Math.max(eventTime, message == null ? 0 : message.getMsgTime());
                group.getJSONArray("application_list").put(child);
                // Counts and times accumulate per store: applications with 2 and 1 unread give the
                // store 3, and last_msg_time keeps the largest time seen.
                group.put("un_read_msg_count", group.optInt("un_read_msg_count") + unread)
                        .put("last_msg_time", Math.max(group.optLong("last_msg_time"), lastTime));
            }
            for (JSONObject group : stores.values()) {
                // Set only after every application is grouped, since a store's child count is
                // final only then.
                group.put("isSingle", group.getJSONArray("application_list").length() == 1);
            }
        } catch (Exception e) {
            // A failure stops the loop, but the stores built so far are still shown and the total
            // so far is still posted.
            e.printStackTrace();
        }
        mGroups.clear();
        mGroups.addAll(stores.values());
        ((GKIMListAdapter) mListView.getExpandableListAdapter()).notifyDataSetChanged();
        // Posted on every refresh, even when the total has not changed.
        EventBus.getDefault().post(new IMCountChangeEvent(total));
    }

    /** 记下申请的最新消息，返回它的未读数 */
    private int collectMessages(JSONObject application) {
        String id = application.optString("id");
        int unread = 0;
        JSONArray users = application.optJSONArray("huanxin_info");
        // Applications without huanxin_info record 0 unread and no message.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user == null) {
                continue;
            }
            // One conversation per recruiter username; an application may span several of them.
            EMConversation conversation = EMChatManager.getInstance().getConversation(user.optString("username"));
            for (EMMessage message : conversation.getAllMessages()) {
                // Only messages whose tag equals this application id count; other messages in the
                // same conversation are ignored here.
                if (id.equals(message.getStringAttribute("extend_attr_message_tag", null))) {
                    unread += message.isUnread() ? 1 : 0;
                    EMMessage latest = mMessages.get(id);
                    // With >=, a later message in the scan wins a tie on time.
                    if (latest == null || message.getMsgTime() >= latest.getMsgTime()) {
                        mMessages.put(id, message);
                    }
                }
            }
        }
        // Recorded even when 0, so every application has an entry.
        mUnReadCount.put(id, unread);
        return unread;
    }

    /** 和申请的招聘方聊天，消息带上申请 id */
    private void openChat(String applicationId) {
        // Linear search by id; the first entry in huanxin_info is taken as the chat partner.
        for (int i = 0; i < mApplications.length(); i++) {
            JSONObject application = mApplications.optJSONObject(i);
            JSONArray users = application.optJSONArray("huanxin_info");
            if (applicationId.equals(application.optString("id")) && users != null && users.length() > 0) {
                JSONObject recruiter = users.optJSONObject(0);
                IMParams params = new IMParams();
                // Own credentials and profile come from stored preferences; the recruiter's come
                // from the application entry.
                params.setUsername(GKPreferences.getString("ease_username", null));
                params.setPassword(GKPreferences.getString("ease_password", null));
                params.setUserAvatar(GKPreferences.getString("icon", null));
                params.setDisplayname(GKPreferences.getString("real_name", null));
                params.setTouser(recruiter.optString("username"));
                params.setTouserAvatar(recruiter.optString("icon"));
                params.setTouserDisplayname(recruiter.optString("display_name"));
                // Passes the application id as the message tag, the attribute collectMessages
                // matches on.
                params.setMessageTagId(applicationId);
                params.setShowLoginProgress(true);
                IMHelper.getInstance().startIMChat(getActivity(), params, null);
                // Stops at the first match; an unknown id or an application without recruiters
                // does nothing.
                return;
            }
        }
    }

    private static long parseTime(String time) {
        try {
            // Parsed with the device's default locale and time zone; anything unparsable yields 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
