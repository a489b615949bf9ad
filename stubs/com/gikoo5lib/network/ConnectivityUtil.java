// Stand-in for the maker's widget library com.gikoo5lib (not served): questions about a network.
package com.gikoo5lib.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectivityUtil {

    public static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(NetworkInfo info) {
        return isConnected(info) && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(NetworkInfo info) {
        return isConnected(info) && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Wi-Fi, or a mobile network of 3G speed or more (not GPRS, EDGE, CDMA, 1xRTT, iDEN). */
    public static boolean isConnectedFast(NetworkInfo info) {
        if (isConnectedWifi(info)) {
            return true;
        }
        if (!isConnectedMobile(info)) {
            return false;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
