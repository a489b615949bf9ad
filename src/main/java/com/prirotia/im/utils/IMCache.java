/*
 * Lazily created singleton, guarded by double-checked locking, that holds an ACache. The cache
 * field stays null until init is called with a Context, and each later call to init replaces it.
 */
package com.prirotia.im.utils;

import android.content.Context;

import com.hyphenate.easeui.cache.ACache;

public class IMCache {

    private static IMCache mInstance;

    private ACache mCache;

    private IMCache() {
        // Empty
    }

    public static IMCache getInstance() {
        if (mInstance == null) {
            synchronized (IMCache.class) {
                if (mInstance == null) {
                    mInstance = new IMCache();
                }
            }
        }

        return mInstance;
    }

    public void init(Context context) {
        mCache = ACache.get(context);
    }
}
