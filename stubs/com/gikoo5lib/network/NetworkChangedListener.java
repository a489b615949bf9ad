// Stand-in for the maker's widget library com.gikoo5lib (not served): told of connectivity changes.
package com.gikoo5lib.network;

import android.net.NetworkInfo;

public interface NetworkChangedListener {
    /** networkInfo: the active network now, null when there is none. */
    void onNetworkChanged(NetworkInfo networkInfo);
}
