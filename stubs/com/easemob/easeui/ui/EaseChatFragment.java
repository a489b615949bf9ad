// Stand-in for the EaseUI 2 library (com.easemob.easeui.ui.EaseChatFragment): one conversation of the
// Easemob 2 stand-in as a list of rows, with a text input that sends.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.IMClickListener;
import com.easemob.easeui.R;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRowText;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment implements EMChatManager.MessageListener {
    /** Sent messages carry these extras of the arguments as attributes. */
    private static final String[] ATTRIBUTES = {"extend_attr_message_tag", "extend_attr_from_avatar",
            "extend_attr_from_displayname", "extend_attr_to_avatar", "extend_attr_to_displayname"};
    protected String toChatUsername;
    protected int chatType;
    protected EMConversation conversation;
    protected IMClickListener mClickListener;
    protected ListView listView;
    protected EditText inputView;
    private final MessageAdapter adapter = new MessageAdapter();

    public void setIMClickListener(IMClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_chat, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        toChatUsername = args.getString("userId");
        chatType = args.getInt("chatType", 1);
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        listView = (ListView) view.findViewById(R.id.message_list);
        listView.setAdapter(adapter);
        inputView = (EditText) view.findViewById(R.id.et_sendmessage);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    sendTextMessage(text);
                    inputView.setText("");
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().addMessageListener(this);
        reFreshIMList(true);
    }

    @Override
    public void onPause() {
        EMChatManager.getInstance().removeMessageListener(this);
        super.onPause();
    }

    protected void sendTextMessage(String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.SEND,
                EMChatManager.getInstance().getCurrentUser(), toChatUsername, new TextMessageBody(text));
        message.setChatType(chatType == 2 ? EMMessage.ChatType.GroupChat
                : chatType == 3 ? EMMessage.ChatType.ChatRoom : EMMessage.ChatType.Chat);
        for (String name : ATTRIBUTES) {
            String value = getArguments() == null ? null : getArguments().getString(name);
            if (value != null) {
                message.setAttribute(name, value);
            }
        }
        // Sending finishes within this call here, with its status already set; the SDK sends
        // asynchronously and reports through a callback.
        EMChatManager.getInstance().sendMessage(message);
    }

    @Override
    public void onMessage(EMMessage message) {
        if (getActivity() != null && conversation == EMChatManager.getInstance().getConversation(
                message.direct == EMMessage.Direct.SEND || message.getChatType() != EMMessage.ChatType.Chat
                        ? message.getTo() : message.getFrom())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reFreshIMList(true);
                }
            });
        }
    }

    /** Reloads the messages; selectLast scrolls to the newest. */
    public void reFreshIMList(boolean selectLast) {
        if (listView == null) {
            return;
        }
        // Reloads the whole conversation on every refresh, where EaseUI loads messages page by
        // page.
        adapter.messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        if (selectLast && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private class MessageAdapter extends BaseAdapter {
        List<EMMessage> messages = new ArrayList<EMMessage>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            // Only text messages get a chat row; any other type is shown as a plain digest, where
            // EaseUI has rows of its own for image, voice, video, location and file messages.
            if (message.getType() == EMMessage.Type.TXT) {
                EaseChatRowText row = new EaseChatRowText(getActivity(), message, position, this, mClickListener);
                row.setUpView();
                return row;
            }
            TextView digest = new TextView(getActivity());
            digest.setText(EaseCommonUtils.getMessageDigest(message, getActivity()));
            return digest;
        }
    }
}
