/*
 * Declares the operations a map screen with store and brand pop-ups, a location marker and city
 * switching offers to whatever drives it.
 */
package com.prirotia.ui.map;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;

public interface IMapPagerView {
    Point getCurPoint();
    TencentMap getMap();
    void showStoreInfoView(JSONObject data);
    void showMapPopBrandView(List<JSONObject> data, LatLng latLng);
    void updateLocationDirection(int direction);
    void changeCityInfo(String cityId, String cityName, double lat, double lng);
    void loadData(LatLng latLng, int type);
    void hideBrandInfo();
    void hideStoreInfo();
    void showMineLocation(boolean show);
    void hideMineLocation();
}
