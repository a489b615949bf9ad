// Stand-in for the red packet UI library (com.easemob.redpacketui.netstatus.NetworkStatusUtils).
package com.easemob.redpacketui.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusUtils {
    /** The kind of network a screen is told of. */
    public enum NetworkStatusListener { WIFI, MOBILE, NONE }

    public static NetworkStatusListener getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatusListener.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatusListener.WIFI : NetworkStatusListener.MOBILE;
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkStatus(context) != NetworkStatusListener.NONE;
    }
}
