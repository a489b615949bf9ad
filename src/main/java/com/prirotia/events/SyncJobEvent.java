/*
 * Event carrying an apply flag, an int job id and a JSON profile. The constructor takes them as
 * flag, job id, then profile.
 */
package com.prirotia.events;

import org.json.JSONObject;

public class SyncJobEvent {
    public boolean isApply;
    public JSONObject profile;
    public int jobId;

    public SyncJobEvent(boolean pIsApply, int pJobId, JSONObject pProfile) {
        isApply = pIsApply;
        jobId = pJobId;
        profile = pProfile;
    }
}
