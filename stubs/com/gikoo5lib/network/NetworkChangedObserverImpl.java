// Stand-in for the maker's widget library com.gikoo5lib (not served): a connectivity broadcast
// receiver that passes the active network to every registered listener.
package com.gikoo5lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkChangedObserverImpl extends BroadcastReceiver implements NetworkChangedObserver {
    private final List<NetworkChangedListener> mListeners = new CopyOnWriteArrayList<NetworkChangedListener>();

    @Override
    public void registerNetworkChangedReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void registerNetworkChangedObserver(NetworkChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterNetworkChangedObserver(NetworkChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkChangedListener listener : mListeners) {
            listener.onNetworkChanged(manager.getActiveNetworkInfo());
        }
    }
}
