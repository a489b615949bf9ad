/*
 * Shared public fields for feedback events: type, event id, application id and reason. The
 * four-argument constructor sets them together; the empty one leaves ints at 0 and strings null.
 */
package com.prirotia.events;

public abstract class BaseFeedBackEvent {
    public int type;
    public String eventId;
    public String applicationId;
    public int reason;

    public BaseFeedBackEvent() {
    }

    public BaseFeedBackEvent(int type, String eventId, String applicationId, int reason) {
        this.type = type;
        this.eventId = eventId;
        this.applicationId = applicationId;
        this.reason = reason;
    }
}
