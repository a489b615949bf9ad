/*
 * Shows stores on a map around a point, drawn as markers grouped by nearby position, plus a
 * lottery entry and an ad button. On view creation it wires the widgets, draws markers from the
 * last cached store response, then requests fresh stores around the filter's coordinates. Valid
 * camera changes, the locate button and SyncJobListEvent request stores around other points. Each
 * successful response replaces all overlays and info windows and overwrites the "store_info"
 * cache. The filter object is shared with callers through setFilter, and the map view's lifecycle
 * follows the fragment's.
 */
package com.prirotia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.MapInfoWindowAdapter;
import com.prirotia.app.AppManager;
import com.prirotia.app.Constants;
import com.prirotia.MainApplication;
import com.prirotia.app.GKDayPreferences;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.entity.FilterItem;
import com.prirotia.entity.SelectItem;
import com.prirotia.events.CityChangedEvent;
import com.prirotia.events.LocationEvent;
import com.prirotia.events.LotteryInfoEvent;
import com.prirotia.events.SyncJobListEvent;
import com.prirotia.events.TencentMapCameraListener;
import com.prirotia.events.WxLotteryEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.ui.activity.GKAdPosterDetailPager;
import com.prirotia.ui.activity.GKAdPosterPager;
import com.prirotia.ui.webview.GKLotteryPager;
import com.prirotia.ui.activity.GKMapBrandPager;
import com.prirotia.ui.activity.GKStoreDetailPager2;
import com.hyphenate.easeui.http.GKApi;
import com.prirotia.utils.GKStatistic;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.hyphenate.easeui.cache.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKMapFragment2 extends Fragment implements View.OnClickListener {

    private MapView mMapView;

    private TencentMap mTencentMap;

    private ACache mACache;

    private JSONObject mAdInfo;

    private Marker mMineLocMarker;

    private ImageView mAdImage;

    /**
     * Gates ad display: the first onViewCreated shows the ad and clears the flag. An ad passed to
     * updateAdInfo before that waits for onViewCreated; one passed after it is shown at once.
     */
    private boolean isFirstLoad = true;

    private View mLotteryLayout;
    private TextView mLotteryText;
    private ImageView mMineLocBtn;

    /**
     * City, center coordinates, brand ids and position type that obtainMapStores reads for each
     * request; setFilter(FilterItem) replaces it and the locate button resets it.
     */
    private FilterItem mFilterItem = new FilterItem();


    public static final GKMapFragment2 newInstance() {
        GKMapFragment2 fragment = new GKMapFragment2();
        return fragment;
    }

    /**
     * Despite its name, this overload changes nothing and returns the live filter, so callers can
     * edit it in place.
     */
    public FilterItem setFilter() {
        return mFilterItem;
    }

    /**
     * Only swaps the filter; no request is made until obtainMapStores is called.
     */
    public FilterItem setFilter(FilterItem filterItem) {
        mFilterItem = filterItem;
        return mFilterItem;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set here because initView and initData use them in onViewCreated; the camera
        // listener comes from getInstance and is detached from this map view in onDestroy.
        mACache = ACache.get(MainApplication.getInstance());
        mCameraListener = TencentMapCameraListener.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.gk_map_fragment2, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        // Registered after initView, so the onEvent handlers find the map and lottery views
        // assigned; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        if (isFirstLoad) {
            showAdReuslt();
            isFirstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels in-flight store requests by the same tag used in obtainMapStores, so no response
        // redraws markers after the view is gone.
        GKHttpApi.getInstance().cancelAll("GET_STORE_LIST");
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is released from the map view before the map view itself is destroyed.
        mCameraListener.release(mMapView);
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view == mMineLocBtn) {
            // Does nothing unless the located city is found by findHotCity. The filter is then
            // reset to that city's center with brand and position filters cleared, but stores are
            // fetched around the device position, and only when both stored coordinates are above
            // zero.
            String currentTencentCityId = GKPreferences.getString("location_current_tencent_id", null);
            SelectItem selectItem = GKUtils.findHotCity(currentTencentCityId);
            if (selectItem != null) {
                float currentLat = GKPreferences.getFloat("location_current_latitude", 0);
                float currentLng = GKPreferences.getFloat("location_current_longitude", 0);
                // 当前定位信息和筛选缓存中城市不一致，则数据广播
                if (!mFilterItem.getCityId().equals(currentTencentCityId)) {
                    EventBus.getDefault().post(new CityChangedEvent
                            (selectItem.getId(), selectItem.getLabel(), selectItem.getLatitude(), selectItem.getLongitude()));
                }
                mFilterItem.clear().setCityId(selectItem.getId())
                        .setCityName(selectItem.getLabel())
                        .setLat(selectItem.getLatitude())
                        .setLng(selectItem.getLongitude())
                        .setBrandIds(null)
                        .setPositionType(null);
                if (currentLat > 0 && currentLng > 0) {
                    obtainMapStores(currentLat, currentLng);
                }
            }
        } else if (view == mLotteryText) {
            //抽奖
            Intent posterIntent = new Intent(getActivity(), GKLotteryPager.class);
            posterIntent.putExtra("IS_POSTER", false);
            startActivity(posterIntent);
        } else if (view == mAdImage) {
            if (mAdInfo != null) {
                GKStatistic.notifyAD(mAdInfo.optString("id"), Constants.AD.TYPE_MAP_BUTTON);
                Intent posterIntent = new Intent(getActivity(), GKAdPosterDetailPager.class);
                // Ad target is the jump URL with the ad id appended, e.g. jump URL "u" and id "7"
                // give "u?ad_id=7".
                posterIntent.putExtra("param_ad_poster_pager", mAdInfo.optString("ad_jump_url") + "?ad_id=" + mAdInfo.optString("id"));
                startActivity(posterIntent);
            }
        }
    }

    private void initView() {
        mMapView = (MapView) getView().findViewById(R.id.mapview);
        mTencentMap = mMapView.getMap();
        mLotteryLayout = getView().findViewById(R.id.lottery_layout);
        mLotteryText = (TextView) getView().findViewById(R.id.lottery_text);
        initLotteryView();
        mLotteryText.setOnClickListener(this);
        mAdImage = (ImageView) getView().findViewById(R.id.ad_image);
        mAdImage.setOnClickListener(this);
        mMineLocBtn = (ImageView) getView().findViewById(R.id.map_loc_mine_btn);
        mMineLocBtn.setOnClickListener(this);

        // "is_lbs_enable" defaults to true when unset; updateMineLocation checks the same flag
        // before drawing the own-location marker.
        if(GKPreferences.getBoolean("is_lbs_enable", true)) {
            mMineLocBtn.setVisibility(View.VISIBLE);
        } else {
            mMineLocBtn.setVisibility(View.GONE);
        }
        prepareTencentMap();
    }

    private void initData() {
        // Draws cached stores first so the map is not empty while the network request runs; the
        // fresh response then replaces these markers.
        JSONObject storesCacheObj = mACache.getAsJSONObject("store_info");
        if (storesCacheObj != null) {
            JSONArray stores = storesCacheObj.optJSONArray("results");
            if (stores != null && stores.length() > 0)
                addCustomMarkerAndInfoWindow(stores);
        }
        obtainMapStores();
    }

    private TencentMapCameraListener mCameraListener;

    private DisplayImageOptions mMarkerOptions;

    private void prepareTencentMap() {
        mTencentMap.setSatelliteEnabled(false);
        mMapView.getUiSettings().setLogoPosition(2);
        mCameraListener.setMapView(mMapView);
        // The listener decides whether a camera change is valid; only valid ones trigger a fetch
        // around the new center.
        mCameraListener.setOnValidZoomCallback(new TencentMapCameraListener.OnCameraChangedCallback() {
            @Override
            public void onCameraChanged(boolean isValid, LatLng latlng, float zoom) {
                // 有效缩放则获取门店列表
                if (isValid) {
                    obtainMapStores(latlng.getLatitude(), latlng.getLongitude());
                }
            }
        });

        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch turns the camera listener on and each successful store response turns it
                // off again; returning false leaves the gesture to the map.
                mCameraListener.setEnable(true);
                return false;
            }

        });

        mMarkerOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_default_marker).build();

        // Every marker is registered through addMarker with a non-empty store list, so get(0) has
        // an element. A group of two or more stores opens the brand list, and a single store opens
        // its detail page.
        mMapInfoWindowAdapter = new MapInfoWindowAdapter(getActivity(), new MapInfoWindowAdapter.OnWindowClickListener() {
            @Override
            public void onWindowClick(Marker marker) {
                MapInfoWindowAdapter.InfoWindowWrapper infoWindowWrapper = mMapInfoWindowAdapter.getInfoMap().get(marker);
                List<JSONObject> storeInfoList = infoWindowWrapper.getStoreInfo();
                if (storeInfoList.size() > 1) {
                    showStoreList(storeInfoList);
                } else {
                    gotoStore(storeInfoList.get(0));
                }
            }
        }, true);

        mTencentMap.setInfoWindowAdapter(mMapInfoWindowAdapter);
        mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes marker taps; info windows are already opened for every
                // marker when markers are drawn.
                return true;
            }
        });
    }

    private MapInfoWindowAdapter mMapInfoWindowAdapter;

    private void gotoStore(JSONObject storeInfo) {
        if(storeInfo != null) {
            String storeId = storeInfo.optString("id");
            Intent intent = new Intent(getActivity(), GKStoreDetailPager2.class);
            // The detail page receives its query as "store=<id>", e.g. id "42" gives "store=42".
            intent.putExtra("job_query", "store=" + storeId);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.store_push_in, R.anim.zoom_full_out);
        }
    }

    private void showStoreList(List<JSONObject> storeInfoList) {
        Intent intent = new Intent(getActivity(), GKMapBrandPager.class);
        // The grouped stores travel as one JSON array string under "brand_list"; the zero
        // animations suppress the activity transition.
        intent.putExtra("brand_list", new JSONArray(storeInfoList).toString());
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    public void obtainMapStores() {
        obtainMapStores(mFilterItem.getLat(), mFilterItem.getLng());
    }

    public void obtainMapStores(double lat, double lng) {
        // The map animates to the point before the request. The format arguments put longitude
        // before latitude, followed by the listener's max distance and zoom level.
        mTencentMap.animateTo(new LatLng(lat, lng));
        String queryUrl = String.format(GKApi.GET_STORE_LIST, lng, lat,
                mCameraListener.getMaxDistance(), mCameraListener.getZoomLevel());

        // Optional filters are appended only when non-empty, so a null or "" brand or position
        // type leaves the base query unchanged.
        if (!TextUtils.isEmpty(mFilterItem.getPositionType())) {
            queryUrl += "&position_type=" + mFilterItem.getPositionType();
        }

        if (!TextUtils.isEmpty(mFilterItem.getBrandIds())) {
            queryUrl += "&brands=" + mFilterItem.getBrandIds();
        }

        GKHttpApi.getInstance().get(
                getActivity(),
                queryUrl,
                "GET_STORE_LIST",
                new OnJsonHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Runs on every success, even when the fragment is no longer attached and
                        // the response is otherwise ignored.
                        mCameraListener.setEnable(false);
                        // When the fragment is detached or its activity is finishing, both the
                        // redraw and the cache write are skipped.
                        if (response != null && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            JSONArray storeList = response.optJSONArray("results");
                            // Empty results clear the markers of the previous area. The response
                            // is still cached, and initData then skips it.
                            if (storeList != null) {
                                addCustomMarkerAndInfoWindow(storeList);
                            }

                            mACache.put("store_info", response.toString());
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, boolean isTokenExpired) {
                        Log.e("tbp", "store datas error:" + error);
                    }
                });
    }

    private void addCustomMarkerAndInfoWindow(JSONArray storeList) {
        // Clearing all overlays also removes the own-location marker, which is why
        // updateMineLocation runs next, before the store markers are added.
        mMapInfoWindowAdapter.removeAll();
        mMapView.getMap().clearAllOverlays();

        updateMineLocation();

        Map<LatLng, List<JSONObject>> storeMap = doStoreSort(storeList);
        for (Map.Entry<LatLng, List<JSONObject>> entry : storeMap.entrySet()) {
            LatLng entryLatLng = entry.getKey();
            List<JSONObject> storeSublist = entry.getValue();

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(entryLatLng.getLatitude(), entryLatLng.getLongitude()));
            // Centers the icon horizontally and pins the point near its bottom edge.
            markerOptions.anchor(0.5f, 0.9f);

            String nailUrl = null;
            // Groups get a count title and a fixed group icon. Single stores use their brand's
            // "nail" image; without a "brand" object, nailUrl stays null and only mMarkerOptions
            // governs what is shown.
            if (storeSublist.size() > 1) {
                markerOptions.title(getString(R.string.store_brand_count, storeSublist.size()));
                nailUrl = "drawable://2130837986";
            } else {
                JSONObject brand = storeSublist.get(0).optJSONObject("brand");
                if (brand != null) {
                    nailUrl = brand.optString("nail");
                }
            }

            View markerView = View.inflate(getActivity(), R.layout.layout_map_mark_icon, null);
            ImageView iconImage = (ImageView) markerView.findViewById(R.id.map_icon);
            ImageLoader.getInstance().displayImage(nailUrl, iconImage, mMarkerOptions);

            markerOptions.markerView(markerView);
            Marker marker = mTencentMap.addMarker(markerOptions);
            marker.setInfoWindowShowAnimation(R.anim.no_anim); // 默认弹出动画禁用
            marker.setInfoWindowHideAnimation(R.anim.no_anim); // 默认消失动画禁用
            // Strings compare character by character, so "b" sorts before "a", and a missing time
            // ("") sorts last; this order reaches the info window adapter and the brand list.
            Collections.sort(storeSublist, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    // 根据门店的last_update_time降序排序
                    return -lhs.optString("last_update_time", "").compareTo(rhs.optString("last_update_time"));
                }
            });

            mMapInfoWindowAdapter.addMarker(marker, storeSublist);

            // Each marker opens its own info window, so all windows show together.
            marker.showInfoWindow();
        }
    }

    /**
     * Groups stores by position into a map ordered by descending latitude, which sets the order
     * markers are added. Two keys are equal only when equals says so; any other pair with the same
     * latitude compares as 1 and stays a separate entry.
     */
    private Map<LatLng, List<JSONObject>> doStoreSort(JSONArray stores) {
        // 按照纬度降序排列
        Map<LatLng, List<JSONObject>> rets = new TreeMap<LatLng, List<JSONObject>>(new Comparator<LatLng>() {
            @Override
            public int compare(LatLng lhs, LatLng rhs) {
                if (lhs.equals(rhs)) {
                    return 0;
                } else {
                    return lhs.getLatitude() - rhs.getLatitude() > 0 ? -1 : 1;
                }
            }
        });

        List<JSONObject> stores2 = new ArrayList<JSONObject>();

        for (int i = 0, N = stores.length(); i < N; i++) {
            JSONObject moItem = stores.optJSONObject(i);
            stores2.add(moItem);
        }

        // 位置相近的门店归为同一组
        for (int i = 0, N2 = stores2.size(); i < N2; i++) {
            JSONObject moItem = stores2.get(i);
            LatLng targetLatLng = new LatLng(moItem.optDouble("lat"), moItem.optDouble("lng"));
            boolean isInsert = true;
            for (Map.Entry<LatLng, List<JSONObject>> entry : rets.entrySet()) {
                LatLng entryLatLng = entry.getKey();
                // E.g. key (30.0000, 120.0000) takes a store at (30.00005, 120.00009), while one
                // at (30.0002, 120.0000) starts a new group. A store lacking "lat" or "lng" gets
                // NaN, fails this test and always gets its own group.
                if (Math.abs(entryLatLng.getLatitude() - targetLatLng.getLatitude()) < 1e-4 &&
                        Math.abs(entryLatLng.getLongitude() - targetLatLng.getLongitude()) < 1e-4) {
                    entry.getValue().add(moItem);
                    isInsert = false;
                    break;
                }
            }

            if (isInsert) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                list.add(moItem);

                rets.put(targetLatLng, list);
            }
        }

        return rets;
    }

    public void updateMineLocation() {
        if (GKPreferences.getBoolean("is_lbs_enable", true)) {
            // Coordinates come from stored floats; any point with a latitude or longitude at or
            // below zero is never drawn.
            double currentLat = GKPreferences.getFloat("location_current_latitude", 0.f);
            double currentLng = GKPreferences.getFloat("location_current_longitude", 0.f);
            Log.e("updateMineLocation", String.format("lat/lng:%f/%f", currentLat, currentLng));
            if (currentLat > 0 && currentLng > 0) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(currentLat, currentLng));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mine_marker));

                // The old marker is removed first, so at most one own-location marker exists.
                if (mMineLocMarker != null) {
                    mMineLocMarker.remove();
                }

                mMineLocMarker = mTencentMap.addMarker(markerOptions);
            }
        }
    }

    private void initLotteryView() {
        // Hidden unless "lottery_enable" is set. For a logged-in user without the "share_lottery"
        // flag it shows shares against the limit, capped at the limit: 12 shares with limit 10
        // show "10/10". Otherwise the text is blank and the float background is used.
        boolean lotteryEnable = GKPreferences.getBoolean("lottery_enable", false);
        if (lotteryEnable) {
            mLotteryLayout.setVisibility(View.VISIBLE);
            // 分享
            if (GKUtils.isLogin() && !GKDayPreferences.getBoolean("share_lottery", false)) {
                int shareTimes = GKDayPreferences.getInt("today_share_times", 0);
                int shareTarget = GKPreferences.getInt("share_count_limit", 10);
                mLotteryText.setText(String.format("%d/%d", Math.min(shareTimes, shareTarget), shareTarget));
                mLotteryLayout.setBackgroundResource(R.drawable.img_lottery_bg);
            } else {
                mLotteryText.setText("");
                mLotteryLayout.setBackgroundResource(R.drawable.img_lottery_float);
            }
        } else {
            mLotteryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * After the first load a null ad hides the button at once; before it, the value waits for
     * onViewCreated.
     */
    public void updateAdInfo(JSONObject adInfo) {
        mAdInfo = adInfo;
        if (!isFirstLoad) {
            showAdReuslt();
        }
    }

    private void showAdReuslt() {
        if (mAdInfo == null) {
            mAdImage.setVisibility(View.GONE);
        } else {
            mAdImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mAdInfo.optString("ad_image_small"), mAdImage);

            //广告首次显示
            boolean isAdShow = GKDayPreferences.getBoolean("ad_is_day_show" + mFilterItem.getCityId(), false);
            if (!isAdShow) {
                Intent adPost = new Intent(getActivity(), GKAdPosterPager.class);
                adPost.putExtra("param_ad_id", mAdInfo.optString("id"));
                adPost.putExtra("param_ad_poster_url", mAdInfo.optString("ad_image_poster"));
                adPost.putExtra("param_ad_target_url", mAdInfo.optString("ad_jump_url") + "?ad_id=" + mAdInfo.optString("id"));
                startActivity(adPost);
                GKDayPreferences.putBoolean("ad_is_day_show" + mFilterItem.getCityId(), true);
            }
        }
    }

    /*************************************************
     * 消息
     **************************************************/
    public void onEvent(LocationEvent event) {
        // Redraws the own-location marker from the newest stored coordinates without touching
        // store markers.
        updateMineLocation();
    }

    /**
     * Refreshes the share counter and background after a share reported through WxLotteryEvent.
     */
    public void onEvent(WxLotteryEvent shareSuccess) {
        initLotteryView();
    }

    public void onEvent(LotteryInfoEvent lotteryInfoEvent) {
        initLotteryView();
    }

    public void onEvent(SyncJobListEvent event) {
        // Fetches around the current map center, not the filter's coordinates, and closes any open
        // brand list page.
        LatLng result = mTencentMap.getMapCenter();
        obtainMapStores(result.getLatitude(), result.getLongitude());
        AppManager.getAppManager().finishActivity(GKMapBrandPager.class);
    }


}
