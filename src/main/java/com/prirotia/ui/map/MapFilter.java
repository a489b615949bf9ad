/*
 * Holds the current map query state (city, centre coordinates, job type and brand filter) and
 * turns it into store-list and store-detail request URLs. Switching city resets the job type and
 * brand filter. The three DATA_TYPE constants tell genStoreApi why data is being fetched, which
 * decides the extra query parameters it appends.
 */
package com.prirotia.ui.map;

import android.text.TextUtils;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.utils.GKPreferences;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.Locale;

public class MapFilter {
    public static final int DATA_TYPE_INIT = 1;
    public static final int DATA_TYPE_MOVE = 3;
    public static final int DATA_TYPE_ZOOM = 2;

    public int jobType = 0;
    public String cityId, cityName, brandIds;
    public double latitude, longitude;

    /**
     * Initial loads send no distance; zoom loads add both distance and zoom. For example, dataType
     * 2 with distance 500 appends "&max_distance=500.0&zoom=1", while dataType 3 appends only the
     * distance part.
     */
    public String genStoreApi(int dataType, double distance) {
        // The format receives longitude before latitude, after the city id and before the job
        // type.
        String api = String.format(GKApi.GET_STORE_LIST_NEW, cityId, longitude, latitude, jobType);
        if (!isInitType(dataType)) {
            api += ("&max_distance=" + distance);
        }

        if (isZoomType(dataType)) {
            api += "&zoom=1";
        }

        if (!TextUtils.isEmpty(brandIds)) {
            api += ("&brands=" + brandIds);
        }
        return api;
    }

    public String genStoreDetailApi(String storeId) {
        String api = String.format(GKApi.GET_STORE_DETAIL_NEW, storeId);
        LocationInfo location = LocationInfo.getLocationInfo();
        if (location != null) {
            // Locale.US keeps a dot as the decimal mark; lng 116.40717 and lat 39.90469 give
            // "?location=116.407170,39.904690". Without saved coordinates the URL has no query.
            api += String.format(Locale.US, "?location=%f,%f", location.lng, location.lat);
        }
        return api;
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public void setLocation(LatLng location) {
        this.latitude = location.latitude;
        this.longitude = location.longitude;
    }

    public void changeCity(LocationInfo info) {
        changeCity(info.id, info.name, info.lat, info.lng);
    }

    public void changeCity(String id, String name, double lat, double lng) {
        cityId = id;
        cityName = name;
        latitude = lat;
        longitude = lng;
        // Filters are cleared so a previous city's job type and brands do not carry over.
        jobType = 0;
        brandIds = null;
    }

    public boolean isLocal() {
        String localId = GKPreferences.getString("location_current_tencent_id", "");
        // Compares against the saved location id; with nothing saved the stored value is "", which
        // matches only an empty cityId.
        return localId.equals(cityId);
    }

    public static boolean isInitType(int dataType) {
        return dataType == DATA_TYPE_INIT;
    }

    public static boolean isMoveType(int dataType) {
        return dataType == DATA_TYPE_MOVE;
    }

    public static boolean isZoomType(int dataType) {
        return dataType == DATA_TYPE_ZOOM;
    }
}
