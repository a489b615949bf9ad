/*
 * Event carrying one application id, set by its constructor.
 */
package com.prirotia.events;

public class OpenIMEvent {
    public String applicatonId;

    public OpenIMEvent(String id) {
        applicatonId = id;
    }

}
