// Stand-in for the Tencent location SDK's TencentLocation: one fix, as reported to a TencentLocationListener.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getCityCode();

    String getCity();

    String getStreet();

    String getAddress();
}
