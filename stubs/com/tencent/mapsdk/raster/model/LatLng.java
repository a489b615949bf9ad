// Stand-in for the Tencent raster map SDK's LatLng: a coordinate, equal by value.
package com.tencent.mapsdk.raster.model;

public class LatLng {
    private final double mLatitude;
    private final double mLongitude;

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && Double.compare(((LatLng) o).mLatitude, mLatitude) == 0
                && Double.compare(((LatLng) o).mLongitude, mLongitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(mLatitude).hashCode() * 31 + Double.valueOf(mLongitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + mLatitude + "," + mLongitude + ")";
    }
}
