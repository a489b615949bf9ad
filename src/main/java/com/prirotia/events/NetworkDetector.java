/*
 * Keeps one process-wide listener that subscribes itself to an injected NetworkChangedObserver. On
 * each change it only logs whether the network is connected, Wi-Fi, mobile and fast.
 * setNetworkChangedObserver must be called before startObserver; otherwise start does nothing and
 * the listener stays unregistered. mIsRunning pairs the calls: startObserver registers only when
 * stopped and closeObserver unregisters only when running, so repeated calls never register twice.
 */
package com.prirotia.events;

import android.net.NetworkInfo;
import android.util.Log;

import com.gikoo5lib.network.ConnectivityUtil;
import com.gikoo5lib.network.NetworkChangedListener;
import com.gikoo5lib.network.NetworkChangedObserver;

public class NetworkDetector implements NetworkChangedListener {

    private static NetworkDetector mDetector;
    private boolean mIsRunning = false;
    private NetworkChangedObserver mObserver;

    /**
     * Creates the instance on the first call, checking for null again inside the lock.
     */
    public static NetworkDetector getDetector() {
        if (mDetector == null) {
            synchronized (NetworkDetector.class) {
                if (mDetector == null)
                    mDetector = new NetworkDetector();
            }
        }
        return mDetector;
    }

    public void setNetworkChangedObserver(NetworkChangedObserver observer) {
        mObserver = observer;
    }

    public void startObserver() {
        if (!mIsRunning) {
            if (mObserver != null) {
                mObserver.registerNetworkChangedObserver(this);
                mIsRunning = !mIsRunning;
            }
        }
    }

    public void closeObserver() {
        if (mIsRunning) {
            if (mObserver != null) {
                mObserver.unregisterNetworkChangedObserver(this);
                mIsRunning = !mIsRunning;
            }
        }
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        Log.e("tbp", "onNetworkChanged2"
                        + " isConnected:" + ConnectivityUtil.isConnected(networkInfo)
                        + " isWifi:" + ConnectivityUtil.isConnectedWifi(networkInfo)
                        + " isMobile:" + ConnectivityUtil.isConnectedMobile(networkInfo)
                        + " isConnectedFast:" + ConnectivityUtil.isConnectedFast(networkInfo)
        );
    }
}
