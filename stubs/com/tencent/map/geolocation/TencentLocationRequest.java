// Stand-in for the Tencent location SDK's TencentLocationRequest: level, interval and cache use of a request.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private int mRequestLevel;
    private long mInterval = 10000;
    private boolean mAllowCache;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /**
     * Stored but unread, so every fix carries city and address whatever the level.
     */
    public TencentLocationRequest setRequestLevel(int level) {
        mRequestLevel = level;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        mAllowCache = allowCache;
        return this;
    }
}
