// Stand-in for the maker's widget library com.gikoo5lib (not served): watches connectivity and
// tells its registered listeners.
package com.gikoo5lib.network;

import android.content.Context;

public interface NetworkChangedObserver {
    void registerNetworkChangedReceiver(Context context);

    void registerNetworkChangedObserver(NetworkChangedListener listener);

    void unregisterNetworkChangedObserver(NetworkChangedListener listener);
}
