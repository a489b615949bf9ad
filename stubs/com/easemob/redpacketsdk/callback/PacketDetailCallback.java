// Stand-in for the red packet SDK (com.easemob.redpacketsdk.callback.PacketDetailCallback).
package com.easemob.redpacketsdk.callback;

import com.easemob.redpacketsdk.bean.RedPacketInfo;

import java.util.HashMap;

public interface PacketDetailCallback {
    void showSinglePacketDetail(RedPacketInfo info);

    void showGroupPacketDetail(HashMap<String, Object> map, String msgDirect, String toNickname, String toAvatar);

    void showDetailError(String code, String message);
}
