// Stand-in for DeepShare's DeepShare (a deep-link service that can't be reached here): init answers
// the listener on the main thread with the link data a test set (setInappData, given once), or
// fails as the service does when it can't be reached; onStop drops the listener.
package com.singulariti.deepshare;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.singulariti.deepshare.listeners.DSInappDataListener;

import org.json.JSONObject;

public class DeepShare {

    private static JSONObject sInappData;
    private static DSInappDataListener sListener;

    public static synchronized void setInappData(JSONObject data) {
        sInappData = data;
    }

    public static synchronized void init(Activity activity, String appId, final DSInappDataListener listener) {
        sListener = listener;
        final JSONObject data = sInappData;
        sInappData = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (DeepShare.class) {
                    if (sListener != listener) {
                        return;
                    }
                }
                if (data != null) {
                    listener.onInappDataReturned(data);
                } else {
                    listener.onFailed("DeepShare service unreachable");
                }
            }
        });
    }

    public static synchronized void onStop() {
        sListener = null;
    }
}
