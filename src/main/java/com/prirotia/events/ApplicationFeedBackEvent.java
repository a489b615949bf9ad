/*
 * Feedback event subtype that adds nothing and passes all four values to BaseFeedBackEvent.
 */
package com.prirotia.events;

public class ApplicationFeedBackEvent extends BaseFeedBackEvent{
    public ApplicationFeedBackEvent() {
    }

    public ApplicationFeedBackEvent(int type, String eventId, String applicationId, int reason) {
        super(type, eventId, applicationId, reason);
    }
}
