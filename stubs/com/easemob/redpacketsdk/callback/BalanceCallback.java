// Stand-in for the red packet SDK (com.easemob.redpacketsdk.callback.BalanceCallback).
package com.easemob.redpacketsdk.callback;

public interface BalanceCallback {
    void showBalance(String balance);

    void showCertificationState(int type, int state, String realName);

    void onError(String code, String message);
}
