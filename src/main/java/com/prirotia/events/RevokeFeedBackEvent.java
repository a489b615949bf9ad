/*
 * Feedback event subtype that adds no fields; both constructors defer to BaseFeedBackEvent.
 */
package com.prirotia.events;

public class RevokeFeedBackEvent extends BaseFeedBackEvent{
    public RevokeFeedBackEvent() {
    }

    public RevokeFeedBackEvent(int type, String eventId, String applicationId, int reason) {
        super(type, eventId, applicationId, reason);
    }
}
