// Stand-in for the EaseUI 2 library (com.easemob.easeui.widget.chatrow.EaseChatRow): base of a chat
// row; it inflates the subclass's layout, shows time stamp and avatar, then lets the subclass fill it.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.IMClickListener;
import com.easemob.easeui.R;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.util.DateUtils;

import java.util.Date;

public abstract class EaseChatRow extends LinearLayout {
    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected IMClickListener mClickListener;
    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, IMClickListener mClickListener) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.mClickListener = mClickListener;
        inflater = LayoutInflater.from(context);
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        // No click listeners are set on the bubble or the avatar here, unlike EaseUI's row, so
        // onBubbleClick and mClickListener run only if a subclass wires them.
        onFindViewById();
    }

    /** Time stamp unless close to the previous message's, avatar from the message, then the subclass. */
    public void setUpView() {
        EMMessage previous = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
        if (previous != null && DateUtils.isCloseEnough(message.getMsgTime(), previous.getMsgTime())) {
            timeStampView.setVisibility(View.GONE);
        } else {
            timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            timeStampView.setVisibility(View.VISIBLE);
        }
        // The avatar comes from the message's attribute, with a default chosen by direction;
        // EaseUI looks it up by user name through its user profile provider.
        EaseUserUtils.setUserAvatar(context, userAvatarView, message.getStringAttribute("extend_attr_from_avatar", null),
                message.direct == EMMessage.Direct.SEND ? R.drawable.ease_default_candidate_avatar
                        : R.drawable.ease_default_recruiter_avatar);
        onSetUpView();
    }

    /** Sending completes at once in the Easemob 2 stand-in, so there is no progress to follow. */
    protected void setMessageSendCallback() {
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onUpdateView();

    protected abstract void onBubbleClick();
}
