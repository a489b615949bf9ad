// Stand-in for the red packet UI library (com.easemob.redpacketui.utils.RedPacketUtil): opening a
// packet through the payment service stand-in, and the change (零钱) screen.
package com.easemob.redpacketui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;

public class RedPacketUtil {
    /** Fails (onError) unless the service gave a token and holds the packet; answers later, as a service does. */
    public static void openRedPacket(FragmentActivity activity, final String packetId, String userId,
                                     final RPOpenPacketUtil.RPOpenPacketCallBack callBack) {
        callBack.showLoading();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] packet = RedPacket.getInstance().openRedPacket(packetId);
                callBack.hideLoading();
                if (packet == null) {
                    callBack.onError(RedPacket.ERROR_UNPAID, "红包不可领取");
                } else {
                    callBack.onSuccess(packet[1], packet[2], packet[3]);
                }
            }
        });
    }

    public static void startChangeActivity(Context context) {
        Intent intent = new Intent(context, RPChangeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
