// Stand-in for the red packet UI library (com.easemob.redpacketui.ui.fragment): a tap on a detail row
// shows who got how much.
package com.easemob.redpacketui.ui.fragment;

import android.view.View;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.callback.RecyclerItemClickListener;

class PacketDetailTouchListener implements RecyclerItemClickListener.OnItemClickListener {
    private final PacketDetailFragment fragment;

    PacketDetailTouchListener(PacketDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        RedPacketInfo row = fragment.adapter.getItem(position);
        if (row.itemType == 1) {
            fragment.showToast(row.toNickName + " " + row.redPacketAmount);
        }
    }
}
