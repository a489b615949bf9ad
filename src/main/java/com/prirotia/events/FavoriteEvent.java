/*
 * Event pairing an int action code with a job id.
 */
package com.prirotia.events;

public class FavoriteEvent {
    public int action;
    public String jobId;

    public FavoriteEvent(int action, String jobId) {
        this.action = action;
        this.jobId = jobId;
    }
}
