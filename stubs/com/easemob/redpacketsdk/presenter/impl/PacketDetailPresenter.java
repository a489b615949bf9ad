// Stand-in for the red packet SDK (com.easemob.redpacketsdk.presenter.impl.PacketDetailPresenter): a
// page of a group packet's detail rows; without a token the service answers with an error.
package com.easemob.redpacketsdk.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.callback.PacketDetailCallback;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import java.util.HashMap;

public class PacketDetailPresenter {
    private final PacketDetailCallback callback;

    public PacketDetailPresenter(Context context, PacketDetailCallback callback) {
        this.callback = callback;
    }

    public void getMoneyDetail(RedPacketInfo info, int offset, int length) {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken())) {
            callback.showDetailError(RedPacket.ERROR_UNPAID, "红包服务未开通");
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("head", info);
        PageInfo page = new PageInfo();
        page.offset = offset;
        page.length = length;
        map.put("page", page);
        map.put("list", RedPacket.getInstance().getPacketDetails(info.redPacketId, offset, length));
        callback.showGroupPacketDetail(map, info.moneyMsgDirect, info.toNickName, info.toAvatarUrl);
    }
}
