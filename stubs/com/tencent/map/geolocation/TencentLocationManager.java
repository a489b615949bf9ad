// Stand-in for the Tencent location SDK's TencentLocationManager (a device's positioning). It reports the
// location held in a setting to each registered listener, on the main looper: the first fix right after the
// request (or after resume), then one every request interval, until the listener is removed or updates paused.
// Harness hook: setLocation(...) sets the position the "device" is at (default: People's Square, Huangpu
// district, Shanghai).
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager sInstance;
    private static volatile Fix sFix = new Fix(31.2304, 121.4737, "310101", "上海市", "黄浦区", "人民大道");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> mUpdates = new LinkedHashMap<>();
    private boolean mPaused;

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) sInstance = new TencentLocationManager();
        return sInstance;
    }

    /** Harness hook: where the device is; later fixes report it. */
    public static void setLocation(double latitude, double longitude, String cityCode, String city,
                                   String district, String street) {
        sFix = new Fix(latitude, longitude, cityCode, city, district, street);
    }

    /** Registers (or re-registers) a listener; returns 0 as the request is accepted. */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Every report is ERROR_OK with the set fix; unlike the real SDK, no failure code
                // comes when there is no permission, network or signal.
                listener.onLocationChanged(sFix, TencentLocation.ERROR_OK, "OK");
                mHandler.postDelayed(this, request.getInterval());
            }
        };
        mUpdates.put(listener, update);
        if (!mPaused) mHandler.post(update);
        // Always 0 here, where the real manager returns nonzero codes when it can't start.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable update = mUpdates.remove(listener);
        if (update != null) mHandler.removeCallbacks(update);
    }

    public void pauseLocationUpdates() {
        mPaused = true;
        for (Runnable update : mUpdates.values()) mHandler.removeCallbacks(update);
    }

    public void resumeLocationUpdates() {
        if (!mPaused) return;
        mPaused = false;
        for (Runnable update : new ArrayList<>(mUpdates.values())) mHandler.post(update);
    }

    private static class Fix implements TencentLocation {
        private final double mLatitude, mLongitude;
        private final String mCityCode, mCity, mStreet, mAddress;

        Fix(double latitude, double longitude, String cityCode, String city, String district, String street) {
            mLatitude = latitude;
            mLongitude = longitude;
            mCityCode = cityCode;
            mCity = city;
            mStreet = street;
            mAddress = city + district + street;
        }

        @Override
        public double getLatitude() { return mLatitude; }

        @Override
        public double getLongitude() { return mLongitude; }

        @Override
        public String getCityCode() { return mCityCode; }

        @Override
        public String getCity() { return mCity; }

        @Override
        public String getStreet() { return mStreet; }

        @Override
        public String getAddress() { return mAddress; }
    }
}
