/*
 * Event carrying a JSON array of results, which is null after the no-argument constructor.
 */
package com.prirotia.events;

import org.json.JSONArray;

public class AdInfoEvent {
    public JSONArray results;

    public AdInfoEvent() {
    }

    public AdInfoEvent(JSONArray results) {
        this.results = results;
    }
}
