// Stand-in for the red packet SDK (com.easemob.redpacketsdk.bean.TokenData): who asks for a token.
package com.easemob.redpacketsdk.bean;

public class TokenData extends RPBean {
    public static final Creator<TokenData> CREATOR = creator(TokenData.class);
    public String imToken;
    public String imUserId;
    public String appUserId;
}
