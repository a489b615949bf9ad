// Stand-in for the red packet SDK (com.easemob.redpacketsdk.RedPacket): a payment service that answers
// unpaid: no token, balance 0, no packet to open.
package com.easemob.redpacketsdk;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.callback.RPTokenCallback;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPacket {
    public static final String ERROR_UNPAID = "401";
    private static final RedPacket INSTANCE = new RedPacket();
    private Context context;
    private boolean debugMode;
    private String serviceToken;
    private BigDecimal balance = BigDecimal.ZERO;
    private final Map<String, String[]> packets = new HashMap<String, String[]>();
    private final Map<String, List<RedPacketInfo>> details = new HashMap<String, List<RedPacketInfo>>();

    public static RedPacket getInstance() {
        return INSTANCE;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized String getBalance() {
        return balance.setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /** Takes amount from the balance; false when the balance is short. */
    public synchronized boolean pay(String amount) {
        BigDecimal value = new BigDecimal(amount);
        if (value.signum() <= 0 || value.compareTo(balance) > 0) {
            return false;
        }
        balance = balance.subtract(value);
        return true;
    }

    /** Opens a packet once: its amount goes to the balance. Null when there is no token or no such packet. */
    public synchronized String[] openRedPacket(String packetId) {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken()) || !packets.containsKey(packetId)) {
            return null;
        }
        String[] packet = packets.remove(packetId);
        balance = balance.add(new BigDecimal(packet[0]));
        return packet;
    }

    /** The detail rows from offset on, at most length of them. */
    public synchronized ArrayList<RedPacketInfo> getPacketDetails(String packetId, int offset, int length) {
        List<RedPacketInfo> rows = details.containsKey(packetId) ? details.get(packetId) : new ArrayList<RedPacketInfo>();
        int from = Math.min(offset, rows.size());
        return new ArrayList<RedPacketInfo>(rows.subList(from, Math.min(rows.size(), from + length)));
    }

    /** Stores the service's token for this user, or reports the service unpaid when it gives none. */
    public void initRPToken(TokenData tokenData, RPTokenCallback callback) {
        String token;
        synchronized (this) {
            token = serviceToken;
        }
        if (tokenData == null || TextUtils.isEmpty(token)) {
            RPPreferenceManager.getInstance().setRPToken(null);
            callback.onError(ERROR_UNPAID, "红包服务未开通");
            return;
        }
        RPPreferenceManager.getInstance().setRPToken(token);
        RPPreferenceManager.getInstance().setOwnerName(tokenData.appUserId);
        callback.onTokenSuccess();
    }
}
