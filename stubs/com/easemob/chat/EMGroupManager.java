// Stand-in for the Easemob 2 SDK (com.easemob.chat.EMGroupManager): this stand-in holds no groups.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /** Groups live on the IM server; the stand-in keeps none, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
