/*
 * Event pairing a count with an int type. ResultType lists MAP_STORE 1 and LIST_JOB 2, and the
 * constructor does not check the type against them.
 */
package com.prirotia.events;

public class ResultCountEvent {
    public int type;
    public int count;

    public ResultCountEvent(int pType, int pCount) {
        type = pType;
        count = pCount;
    }

    public interface ResultType {
        int MAP_STORE = 1;
        int LIST_JOB = 2;
    }
}
