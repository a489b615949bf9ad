// Stand-in for the red packet UI library (com.easemob.redpacketui.utils.RPOpenPacketUtil): the answer
// to opening a packet.
package com.easemob.redpacketui.utils;

public class RPOpenPacketUtil {
    public interface RPOpenPacketCallBack {
        void onSuccess(String senderUserId, String senderNickname, String senderAvatar);

        void showLoading();

        void hideLoading();

        void onError(String code, String message);
    }
}
