// Stand-in for the red packet SDK (com.easemob.redpacketsdk.callback.RPTokenCallback).
package com.easemob.redpacketsdk.callback;

public interface RPTokenCallback {
    void onTokenSuccess();

    void onSettingSuccess();

    void onError(String code, String message);
}
