// Stand-in for DeepShare's DSInappDataListener: gets the link data the app was opened with.
package com.singulariti.deepshare.listeners;

import org.json.JSONObject;

public interface DSInappDataListener {
    void onInappDataReturned(JSONObject params);

    void onFailed(String reason);
}
