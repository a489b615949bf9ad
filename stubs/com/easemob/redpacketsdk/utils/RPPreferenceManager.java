// Stand-in for the red packet SDK (com.easemob.redpacketsdk.utils.RPPreferenceManager): the token and
// owner name the service handed out, kept in memory.
package com.easemob.redpacketsdk.utils;

public class RPPreferenceManager {
    private static final RPPreferenceManager INSTANCE = new RPPreferenceManager();
    private String rpToken;
    private String ownerName;

    public static RPPreferenceManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getRPToken() {
        return rpToken;
    }

    public synchronized void setRPToken(String rpToken) {
        this.rpToken = rpToken;
    }

    public synchronized String getOwnerName() {
        return ownerName;
    }

    public synchronized void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
