// Stand-in for the red packet SDK (com.easemob.redpacketsdk.bean.RedPacketInfo): a packet, a transfer
// or one row of a packet's detail list (itemType 0 header, 1 row, 2 loading, 3 closing).
package com.easemob.redpacketsdk.bean;

public class RedPacketInfo extends RPBean {
    public static final Creator<RedPacketInfo> CREATOR = creator(RedPacketInfo.class);
    public String redPacketId;
    public String moneyMsgDirect;
    public String redPacketAmount;
    public String transferTime;
    public String toNickName;
    public String toAvatarUrl;
    public int totalCount;
    public String myAmount;
    public String groupMoneyType;
    public int itemType = 1;
}
