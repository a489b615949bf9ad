/*
 * Event carrying a single count, read through getCount().
 */
package com.prirotia.events;

public class IMCountChangeEvent {
    int count;

    public IMCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
