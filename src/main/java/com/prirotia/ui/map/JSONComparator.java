/*
 * Orders JSON objects with nulls first, otherwise by comparing their serialized text, so ordering
 * depends on key order in the serialized form.
 */
package com.prirotia.ui.map;

import java.util.Comparator;

import org.json.JSONObject;

public class JSONComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject json1, JSONObject json2) {
        int ret = 0;
        if (json1 == null && json2 == null) {
            ret = 0;
        } else if (json1 == null) {
            ret = -1;
        } else if (json2 == null) {
            ret = 1;
        } else {
            ret = json1.toString().compareTo(json2.toString());
        }
        return ret;
    }
}
