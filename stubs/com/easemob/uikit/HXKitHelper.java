// Stand-in for HXKit (com.easemob.uikit.HXKitHelper): the kit's entry to EaseUI 2 and the login state.
package com.easemob.uikit;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;

public class HXKitHelper {
    private static final HXKitHelper INSTANCE = new HXKitHelper();
    public boolean isVideoCalling;
    public boolean isVoiceCalling;

    public static HXKitHelper getInstance() {
        return INSTANCE;
    }

    public EaseUI getEaseUI() {
        return EaseUI.getInstance();
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }
}
