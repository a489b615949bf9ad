/*
 * Represents a city or location as id, name and coordinates, and reads such values from saved
 * preferences and from a cached list of hot cities. The saved location counts as absent only when
 * both stored coordinates equal -1. Hot cities are read once from the ACache entry into a static
 * map keyed by city id, lazily on first lookup; the public lookups are synchronized because they
 * share that map.
 */
package com.prirotia.ui.map;

import android.text.TextUtils;

import com.prirotia.MainApplication;
import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.utils.GKPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationInfo {
    public String id;
    public String name;
    public double lat, lng;

    public LocationInfo(String id, String name, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }

    /**
     * Fallback city returned by getCurrentCity when no coordinates have been saved.
     */
    public static final LocationInfo DEFAULT = new LocationInfo("110000", "北京", 39.90469, 116.40717);

    /**
     * Unlike getLocationInfo, never returns null: with no saved coordinates it returns the shared
     * DEFAULT instance.
     */
    public static LocationInfo getCurrentCity() {
        LocationInfo info;
        double lat = GKPreferences.getFloat("location_current_latitude", -1);
        double lng = GKPreferences.getFloat("location_current_longitude", -1);
        // Both values must be -1 to count as unset; a saved latitude with a missing longitude
        // still builds an entry with lng -1.
        if (lat == -1 && lng == -1) {
            info = DEFAULT;
        } else {
            String id = GKPreferences.getString("location_current_tencent_id");
            String name = GKPreferences.getString("location_current_name");
            info = new LocationInfo(id, name, lat, lng);
        }
        return info;
    }

    // 获取已保存的定位信息，未保存坐标时返回 null
    public static LocationInfo getLocationInfo() {
        LocationInfo info;
        double lat = GKPreferences.getFloat("location_current_latitude", -1);
        double lng = GKPreferences.getFloat("location_current_longitude", -1);
        if (lat == -1 && lng == -1) {
            info = null;
        } else {
            String id = GKPreferences.getString("location_current_tencent_id");
            String name = GKPreferences.getString("location_current_name");
            info = new LocationInfo(id, name, lat, lng);
        }
        return info;
    }

    /**
     * Maps a city id to its raw JSON entry from the cache.
     */
    private static final Map<String, JSONObject> HOT_CITY = new HashMap<>();
    public static final String KEY_HOT_CITY = "gk_hot_city_cache";
    /**
     * Takes a city id, not a name; empty input returns false without loading the cache.
     */
    public static synchronized boolean isHotCity(String city) {
        if (TextUtils.isEmpty(city)) {
            return false;
        }

        // An empty map triggers a reload, so if the cache itself is empty every call reads it
        // again.
        if (HOT_CITY.isEmpty()) {
            loadHotCity();
        }
        return HOT_CITY.containsKey(city);
    }

    public static synchronized  LocationInfo getCity(String city) {
        if (TextUtils.isEmpty(city)) {
            return null;
        }

        LocationInfo info = null;
        if (HOT_CITY.isEmpty()) {
            loadHotCity();
        }
        JSONObject json = HOT_CITY.get(city);
        if (json != null) {
            // Missing "latitude" or "longitude" become NaN through optDouble.
            info = new LocationInfo(json.optString("id"),
                    json.optString("name"),
                    json.optDouble("latitude"),
                    json.optDouble("longitude"));
        }
        return info;
    }

    private static void loadHotCity() {
        JSONArray array = ACache.get(MainApplication.getInstance()).getAsJSONArray(KEY_HOT_CITY);
        if (array != null && array.length() > 0) {
            JSONObject json;
            for (int i = 0; i < array.length(); i++) {
                json = array.optJSONObject(i);
                if (json != null) {
                    // Entries without an "id" are keyed by the empty string; a repeated id keeps
                    // the last entry.
                    HOT_CITY.put(json.optString("id"), json);
                }
            }
        }
    }
}
