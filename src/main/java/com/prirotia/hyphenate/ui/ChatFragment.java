/*
 * Chat screen that draws every message as a plain text row and copies the avatar, name and
 * message-tag arguments onto each outgoing message.
 */
package com.prirotia.hyphenate.ui;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

/**
 * 聊天页面：每条消息用 EaseChatRowText 显示；发出的消息带上聊天双方的头像、昵称和申请ID
 */
public class ChatFragment extends EaseChatFragment {

	private static final String[] MESSAGE_ATTRS = {"extend_attr_from_avatar",
			"extend_attr_from_displayname", "extend_attr_to_avatar",
			"extend_attr_to_displayname", "extend_attr_message_tag"};

	@Override
	protected EaseChatRow onCreateChatRow(EMMessage message, int position, BaseAdapter adapter) {
		// Every message type, including non-text ones, uses the text row.
		return new EaseChatRowText(getActivity(), message, position, adapter, mClickListener);
	}

	@Override
	protected void onSetMessageAttributes(EMMessage message) {
		for (String key : MESSAGE_ATTRS) {
			// Keys missing from the fragment arguments are skipped, so no attribute is written
			// with a null value.
			String value = fragmentArgs.getString(key);
			if (value != null) {
				message.setAttribute(key, value);
			}
		}
	}
}
