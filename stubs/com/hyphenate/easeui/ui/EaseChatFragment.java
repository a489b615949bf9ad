// Stand-in for the EaseUI library (com.hyphenate.easeui.ui): the one-to-one chat screen part.
// Its arguments name the peer ("userId"); it lists the conversation's messages with the rows the
// subclass makes, sends the typed text, and shows (as read) the messages that arrive while open.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.IMClickListener;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import java.util.ArrayList;
import java.util.List;

public abstract class EaseChatFragment extends Fragment implements EMMessageListener {
    protected Bundle fragmentArgs;
    protected String toChatUsername;
    protected EMConversation conversation;
    protected IMClickListener mClickListener;
    protected ListView listView;
    protected EditText inputView;
    protected final List<EMMessage> messages = new ArrayList<>();
    protected final BaseAdapter messageAdapter = new BaseAdapter() {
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
            EaseChatRow row = onCreateChatRow(messages.get(position), position, this);
            row.setUpView();
            return row;
        }
    };

    /** The row that shows the message at the position of the list. */
    protected abstract EaseChatRow onCreateChatRow(EMMessage message, int position, BaseAdapter adapter);

    /** Called before each message of this screen is sent, to add its extension attributes. */
    protected void onSetMessageAttributes(EMMessage message) {
    }

    public void setIMClickListener(IMClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentArgs = getArguments();
        toChatUsername = fragmentArgs.getString("userId");
        conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
        listView = (ListView) view.findViewById(R.id.message_list);
        listView.setAdapter(messageAdapter);
        inputView = (EditText) view.findViewById(R.id.et_sendmessage);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    inputView.setText("");
                    sendTextMessage(text);
                }
            }
        });
        EMClient.getInstance().chatManager().addMessageListener(this);
        reFreshIMList(true);
    }

    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroyView();
    }

    @Override
    public void onMessageReceived(List<EMMessage> received) {
        for (EMMessage message : received) {
            if (message.getFrom().equals(toChatUsername)) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        reFreshIMList(true);
                    }
                });
                return;
            }
        }
    }

    /** Reloads the conversation, marks it read, and scrolls to the last message when asked. */
    public void reFreshIMList(boolean selectLast) {
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        conversation.markAllMessagesAsRead();
        messageAdapter.notifyDataSetChanged();
        if (selectLast && !messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        onSetMessageAttributes(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        reFreshIMList(true);
    }
}
