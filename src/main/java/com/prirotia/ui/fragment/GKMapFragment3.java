/*
 * Shows job-store entries on a Tencent map by fetching them from the server around a coordinate
 * and redrawing one marker per returned entry, each with an info window that is always open.
 * Cached results are drawn first when the view is created. Fresh fetches are then triggered by the
 * filter's coordinates, by camera changes the shared camera listener reports as valid, by the "my
 * location" button and by sync events. Each successful response replaces every overlay and is
 * written back to the cache. Tapping an info window zooms in, opens a multi-store list or opens
 * one store, depending on the entry's store count and a threshold sent by the server. EventBus
 * handlers run between onViewCreated and onDestroyView, and the ad button and lottery counter come
 * from preferences and from ad data passed in through updateAdInfo.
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.MapInfoWindowAdapter3;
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
import com.prirotia.events.ResultCountEvent;
import com.prirotia.events.ShowAdPosterEvent;
import com.prirotia.events.SyncJobListEvent;
import com.prirotia.events.TencentMapCameraListener;
import com.prirotia.events.WxLotteryEvent;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.prirotia.ui.activity.GKAdPosterDetailPager;
import com.prirotia.ui.webview.GKLotteryPager;
import com.prirotia.ui.activity.GKMapBrandPager;
import com.prirotia.ui.activity.GKMapBrandPager3;
import com.prirotia.ui.activity.GKStoreDetailPager2;
import com.hyphenate.easeui.http.GKApi;
import com.prirotia.utils.GKStatistic;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.material.progress.ProgressWheel;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图Fragment
 */
public class GKMapFragment3 extends Fragment implements View.OnClickListener {

    /**
     * Disk cache holding the last store-list response under "store_info", which initData reads to
     * fill the map before the network answers.
     */
    private ACache mACache;

    /**
     * Cleared after the first onViewCreated; until then updateAdInfo only stores the ad, because
     * showAdResult needs mAdImage from initView.
     */
    private boolean isFirstLoad = true;
    private MapView mMapView;
    private TencentMap mTencentMap;

    /**
     * Shared instance from getInstance(); this fragment attaches its MapView in prepareTencentMap
     * and releases it in onDestroy. Its enable flag is switched off around programmatic moves and
     * back on when the map is touched.
     */
    private TencentMapCameraListener mCameraListener;
    private DisplayImageOptions mMarkerOptions;

    /**
     * Maps each marker to its store JSON; it is emptied and refilled on every redraw.
     */
    private MapInfoWindowAdapter3 mMapInfoWindowAdapter;

    private ProgressWheel mProgressWheel;
    private Marker mMineLocMarker;
    private ImageView mMineLocBtn;

    private TextView mLotteryText;
    private View mLotteryLayout;
    private ImageView mAdImage;
    private JSONObject mAdInfo;

    /**
     * Holds city, coordinates, brand ids and position type; the brand ids and position type are
     * appended to both store-list URLs.
     */
    private FilterItem mFilterItem = new FilterItem();

    /**
     * Cluster size above which a tap zooms in instead of listing stores. It starts at 4 and is
     * overwritten by each successful store-list response, where optInt yields 0 if the key is
     * absent.
     */
    private int mOpenLimit = 4;
    /**
     * One-shot flag: the next redraw with a positive total posts a ResultCountEvent and then
     * clears it.
     */
    private boolean isShowResultCount = false;
    /**
     * Set between onPause and onResume so that a late detail-list response does not launch the
     * list page.
     */
    private boolean isPaused = false;

    public static final GKMapFragment3 newInstance() {
        GKMapFragment3 instance = new GKMapFragment3();
        return instance;
    }

    /**
     * Returns the live filter for in-place edits and arms the one-shot result count.
     */
    public FilterItem setFilter() {
        isShowResultCount = true;
        return mFilterItem;
    }

    /**
     * Adopts the caller's filter object itself, so later edits by either side are shared.
     */
    public FilterItem setFilter(FilterItem filterItem) {
        mFilterItem = filterItem;
        isShowResultCount = true;
        return mFilterItem;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mACache = ACache.get(MainApplication.getInstance());
        mCameraListener = TencentMapCameraListener.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout params are applied to the root.
        return LayoutInflater.from(getActivity()).inflate(R.layout.gk_map_fragment2, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first: initData draws markers through the adapter and map prepared in
        // prepareTencentMap.
        initView();
        initData();

        // Paired with unregister in onDestroyView, so the onEvent handlers run only while the view
        // exists.
        EventBus.getDefault().register(this);

        // Only the first view creation shows the ad here; later ad data is shown through
        // updateAdInfo.
        if (isFirstLoad) {
            showAdResult();
            isFirstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels in-flight requests by the tags used in obtainMapStores and getStoreDetailList.
        GKHttpApi.getInstance().cancelAll("GET_STORE_LIST");
        GKHttpApi.getInstance().cancelAll("GET_STORE_DETAIL_LIST_3");
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        isPaused = false;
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
        // The camera listener is a shared instance that outlives this fragment, so the map view is
        // detached from it before being destroyed.
        mCameraListener.release(mMapView);
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mMineLocBtn) {
            // Only a location whose id matches a hot city recentres the map; otherwise the tap
            // does nothing.
            String locationId = GKPreferences.getString("location_current_tencent_id", null);
            SelectItem item = GKUtils.findHotCity(locationId);
            if (item != null) {
                float latitude = GKPreferences.getFloat("location_current_latitude", 0);
                float longitude = GKPreferences.getFloat("location_current_longitude", 0);

                // Posts CityChangedEvent only when the device's city differs from the filter's;
                // getCityId() must be non-null here.
                if (!mFilterItem.getCityId().equals(locationId)) {
                    EventBus.getDefault().post(new CityChangedEvent(item.getId(), item.getLabel(),
                            item.getLatitude(), item.getLongitude()));
                }

                // Resets the filter to the device's city and drops the brand and position-type
                // filters. The fetch then centres on the device's stored coordinates, not on the
                // city's, and runs only when both are positive.
                mFilterItem.clear()
                        .setCityId(item.getId())
                        .setCityName(item.getLabel())
                        .setLat(item.getLatitude())
                        .setLng(item.getLongitude())
                        .setBrandIds(null)
                        .setPositionType(null);
                if (latitude > 0 && longitude > 0) {
                    obtainMapStores(latitude, longitude);
                }
            }
        } else if (v == mLotteryText) {
            Intent posterIntent = new Intent(getActivity(), GKLotteryPager.class);
            posterIntent.putExtra("IS_POSTER", false);
            startActivity(posterIntent);
        } else if (v == mAdImage) {
            if (mAdInfo != null) {
                // Records the tap before opening the poster page, whose URL is ad_jump_url plus
                // "?ad_id=" and the ad id.
                GKStatistic.notifyAD(mAdInfo.optString("id"), Constants.AD.TYPE_MAP_BUTTON);

                Intent posterIntent = new Intent(getActivity(), GKAdPosterDetailPager.class);
                posterIntent.putExtra("param_ad_poster_pager", mAdInfo.optString("ad_jump_url")
                        + "?ad_id=" + mAdInfo.optString("id"));
                startActivity(posterIntent);
            }
        }

    }

    private void initView() {
        // getView() is non-null here because initView is only called from onViewCreated.
        mMapView = (MapView) getView().findViewById(R.id.mapview);
        mProgressWheel = (ProgressWheel) getView().findViewById(R.id.loading_progress);

        mTencentMap = mMapView.getMap();

        mLotteryLayout = getView().findViewById(R.id.lottery_layout);
        mLotteryText = (TextView) getView().findViewById(R.id.lottery_text);
        initLotteryView();
        mLotteryText.setOnClickListener(this);

        mAdImage = (ImageView) getView().findViewById(R.id.ad_image);
        mAdImage.setOnClickListener(this);

        mMineLocBtn = (ImageView) getView().findViewById(R.id.map_loc_mine_btn);
        mMineLocBtn.setOnClickListener(this);

        // The location button shows unless the "is_lbs_enable" preference is false; it defaults to
        // true.
        if (GKPreferences.getBoolean("is_lbs_enable", true)) {
            mMineLocBtn.setVisibility(View.VISIBLE);
        } else {
            mMineLocBtn.setVisibility(View.GONE);
        }

        prepareTencentMap();
    }

    private void initData() {
        // Draws cached stores so the map isn't empty while the fresh request runs; the response
        // then replaces them.
        JSONObject storesCacheObj = mACache.getAsJSONObject("store_info");
        if (storesCacheObj != null) {
            JSONArray stores = storesCacheObj.optJSONArray("results");
            if (stores != null && stores.length() > 0) {
                addCustomMarkerAndInfoWindow(stores);
            }
        }

        obtainMapStores();
    }

    private void prepareTencentMap() {
        mTencentMap.setSatelliteEnabled(false);
        mMapView.getUiSettings().setLogoPosition(2);

        mCameraListener.setMapView(mMapView);
        // Each camera change the listener judges valid refetches stores around the new centre.
        mCameraListener.setOnValidZoomCallback(new TencentMapCameraListener.OnCameraChangedCallback() {
            @Override
            public void onCameraChanged(boolean isValid, LatLng latlng, float zoomLevel) {
                if (isValid) {
                    obtainMapStores(latlng.getLatitude(), latlng.getLongitude());
                }
            }
        });

        // 触摸地图时恢复镜头监听
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the map still handles the gesture after listening is
                // re-enabled.
                mCameraListener.setEnable(true);
                return false;
            }
        });

        mMarkerOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_default_marker).build();
        mMapInfoWindowAdapter = new MapInfoWindowAdapter3(getActivity(), new MapInfoWindowAdapter3.OnWindowClickListener() {
            @Override
            public void onWindowClick(Marker marker) {
                // Ignores rapid repeated taps.
                if (!GKUtils.isViolentClick()) {
                    MapInfoWindowAdapter3.InfoWindowWrapper wrapper = mMapInfoWindowAdapter.getInfoMap().get(marker);
                    JSONObject storeInfos = wrapper.getStoreInfo();

                    // With mOpenLimit 4, a 10-store cluster zooms in when further zoom is allowed,
                    // while a 3-store cluster, or a 10-store one at the zoom limit, opens the
                    // list. An entry with 1 store opens that store directly.
                    int count = storeInfos.optInt("stores_count");
                    if (count > 1) {
                        if (count > mOpenLimit && mCameraListener.isCanZoomIn()) {// 超过阈值且放大限制允许
                            JSONArray location = storeInfos.optJSONArray("location");

                            // Listening is paused so the zoom's own camera change doesn't start a
                            // second fetch alongside the explicit one below.
                            mCameraListener.setEnable(false); // 暂停监听
                            mCameraListener.zoomIn();// 执行放大

                            // The location array is [longitude, latitude], so index 1 is the
                            // latitude.
                            obtainMapStores(location.optDouble(1), location.optDouble(0));
                            mCameraListener.setEnable(true); // 恢复监听
                        } else {
                            getStoreDetailList(storeInfos.optString("_id"), (float) storeInfos.optDouble("scale_level"));
                        }
                    } else {
                        gotoStore(storeInfos.optJSONArray("stores").optString(0));
                    }
                }
            }
        }, true);
        mTencentMap.setInfoWindowAdapter(mMapInfoWindowAdapter);
        mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Consuming marker taps keeps the SDK's default handling from running; info
                // windows are already open and handle taps themselves.
                return true;
            }
        });
    }

    private void gotoStore(String storeId) {
        if (storeId != null) {
            Intent intent = new Intent(getActivity(), GKStoreDetailPager2.class);

            // For example, a store "abc" with position type "x" yields
            // "store=abc&position_type=x"; the type is added only when set.
            String params = "store=" + storeId;
            if (!TextUtils.isEmpty(mFilterItem.getPositionType())) {
                params += "&position_type=" + mFilterItem.getPositionType();
            }
            intent.putExtra("job_query", params);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.store_push_in, R.anim.zoom_full_out);
        }
    }

    private void getStoreDetailList(String id, float scaleLevel) {
        // The filter is appended with "&", so the formatted URL must already carry a query string.
        // It takes the cluster id, then the scale level.
        String url = String.format(GKApi.GET_STORE_DETAIL_LIST_3, id, scaleLevel);
        if (!TextUtils.isEmpty(mFilterItem.getPositionType())) {
            url += "&position_type=" + mFilterItem.getPositionType();
        }
        if (!TextUtils.isEmpty(mFilterItem.getBrandIds())) {
            url += "&brands=" + mFilterItem.getBrandIds();
        }
        GKHttpApi.getInstance().get(getActivity(), url, "GET_STORE_DETAIL_LIST_3", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    List<JSONObject> dataList = new ArrayList<>();

                    JSONArray results = response.optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        for (int i = 0; i < results.length(); i++) {
                            dataList.add(results.optJSONObject(i));
                        }
                    }
                    // A response arriving after onPause is dropped, so the list page isn't opened
                    // over another screen.
                    if (!isPaused) {
                        showStoreList(dataList);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error, boolean isTokenExpired) {
                Toast.makeText(getActivity(), "请求失败，请重新尝试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showStoreList(List<JSONObject> stores) {
        Intent intent = new Intent(getActivity(), GKMapBrandPager3.class);
        // The stores travel as one JSON array string in the "brand_list" extra.
        intent.putExtra("brand_list", new JSONArray(stores).toString());
        startActivity(intent);
        // Passing 0, 0 turns off the transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    public void obtainMapStores() {
        obtainMapStores(mFilterItem.getLat(), mFilterItem.getLng());
    }

    public void obtainMapStores(double latitude, double longitude) {
        // Skipped when the fragment is detached, since both the request and the callbacks need the
        // Activity.
        if (getActivity() != null) {
            // 移动地图中心到该位置
            mTencentMap.animateTo(new LatLng(latitude, longitude));

            // The URL takes longitude before latitude, then the listener's current max distance
            // and zoom level.
            String url = String.format(GKApi.GET_STORE_LIST_3, longitude, latitude,
                    mCameraListener.getMaxDistance(), mCameraListener.getZoomLevel());
            if (!TextUtils.isEmpty(mFilterItem.getPositionType())) {
                url += "&position_type=" + mFilterItem.getPositionType();
            }
            if (!TextUtils.isEmpty(mFilterItem.getBrandIds())) {
                url += "&brands=" + mFilterItem.getBrandIds();
            }
            // The spinner is hidden again in both onSuccess and onFailure.
            mProgressWheel.setVisibility(View.VISIBLE);
            GKHttpApi.getInstance().get(getActivity(), url, "GET_STORE_LIST", new OnJsonHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Listening is switched off after each response; only a touch or the zoom-in
                    // path switches it back on.
                    mCameraListener.setEnable(false);
                    mProgressWheel.setVisibility(View.GONE);

                    // Ignores the response if the fragment was detached or its activity began
                    // finishing while the request was in flight.
                    if (response != null && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                        mOpenLimit = response.optInt("open_detail_when_min_store_count_under");

                        JSONArray stores = response.optJSONArray("results");
                        // Empty results clear the markers of the previous area.
                        if (stores != null) {
                            addCustomMarkerAndInfoWindow(stores);
                        }
                        // Stored even when results is absent; initData then finds no array and
                        // draws nothing from the cache.
                        mACache.put("store_info", response.toString());
                    }
                }

                @Override
                public void onFailure(VolleyError error, boolean isTokenExpired) {
                    mProgressWheel.setVisibility(View.GONE);
                    Log.e("tbp", "store datas error:" + error);
                }
            });
        }
    }

    /**
     * 根据门店信息创建地图标记
     */
    private void addCustomMarkerAndInfoWindow(JSONArray stores) {
        // Each redraw starts from an empty map. The adapter entries and every overlay, including
        // the own-location marker, are removed, and updateMineLocation adds that marker back.
        mMapInfoWindowAdapter.removeAll();
        mMapView.getMap().clearAllOverlays();

        updateMineLocation();
        if (stores != null) {
            String nailIcon;
            int storeCount = 0;

            for (int i = 0; i < stores.length(); i++) {
                JSONObject item = stores.optJSONObject(i);

                MarkerOptions options = new MarkerOptions();
                JSONArray location = item.optJSONArray("location");
                options.position(new LatLng(location.optDouble(1), location.optDouble(0)));
                // Anchoring near the bottom centre puts the pin's tip on the coordinate.
                options.anchor(0.5f, 0.9f);

                nailIcon = null;
                int count = item.optInt("stores_count");
                // Summed across entries for the result count, so counts 1, 3 and 5 give 9.
                storeCount += count;

                if (count == 1) {// 单店用品牌Logo,多店使用聚合Logo
                    nailIcon = item.optString("nail");
                } else if (count > 1) {
                    options.title(getString(R.string.store_brand_count, count));
                    nailIcon = "drawable://2130837986";
                }

                // Every marker gets its own inflated view; the icon loads asynchronously with the
                // options built from ic_default_marker.
                View anchorView = View.inflate(getActivity(), R.layout.layout_map_mark_icon, null);
                ImageView iconView = (ImageView) anchorView.findViewById(R.id.map_icon);// Map标识图标
                ImageLoader.getInstance().displayImage(nailIcon, iconView, mMarkerOptions);

                options.markerView(anchorView);

                Marker marker = mTencentMap.addMarker(options);
                // Using no_anim makes the info windows appear and disappear without animation.
                marker.setInfoWindowShowAnimation(R.anim.no_anim);
                marker.setInfoWindowHideAnimation(R.anim.no_anim);

                // Registered so that onWindowClick can look up this store JSON by its marker.
                mMapInfoWindowAdapter.addMarker(marker, item);

                // Every marker opens its window at once; the adapter supplies the content.
                marker.showInfoWindow();
            }

            // Posts only when armed and at least one store was drawn; an empty redraw leaves the
            // flag armed.
            if (isShowResultCount && storeCount > 0) {
                EventBus.getDefault().post(new ResultCountEvent(ResultCountEvent.ResultType.MAP_STORE, storeCount));
                isShowResultCount = false;
            }
        }
    }

    public void updateMineLocation() {
        if (GKPreferences.getBoolean("is_lbs_enable", true)) {
            // Coordinates are stored as floats and widened here; the same positivity check as in
            // onClick applies.
            double latitude = GKPreferences.getFloat("location_current_latitude", 0);
            double longitude = GKPreferences.getFloat("location_current_longitude", 0);
            Log.e("updateMineLocation", String.format("lat/lng:%f/%f", latitude, longitude));

            if (latitude > 0 && longitude > 0) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(latitude, longitude));
                options.anchor(0.5f, 0.5f);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mine_marker));

                // The earlier marker is removed so only one own-location marker exists.
                if (mMineLocMarker != null) {
                    mMineLocMarker.remove();
                }
                mMineLocMarker = mTencentMap.addMarker(options);
            }
        }
    }

    // 红包动态
    private void initLotteryView() {
        // The lottery widget stays hidden unless the "lottery_enable" preference is true.
        boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable", false);
        if (isLotteryEnable) {
            mLotteryLayout.setVisibility(View.VISIBLE);
            // For a logged-in user whose "share_lottery" flag is unset, the text shows shares
            // against the limit. The count is capped, so 12 shares with a limit of 10 display
            // "10/10".
            if (GKUtils.isLogin() && !GKDayPreferences.getBoolean("share_lottery", false)) {
                int shareTime = GKDayPreferences.getInt("today_share_times", 0);
                int shareLimit = GKPreferences.getInt("share_count_limit", 10);
                mLotteryText.setText(String.format("%d/%d", Math.min(shareTime, shareLimit), shareLimit));
                mLotteryLayout.setBackgroundResource(R.drawable.img_lottery_bg);
            } else {
                mLotteryText.setText("");
                mLotteryLayout.setBackgroundResource(R.drawable.img_lottery_float);
            }
        } else {
            mLotteryLayout.setVisibility(View.GONE);
        }
    }

    public void updateAdInfo(JSONObject adInfo) {
        mAdInfo = adInfo;

        // Before the first view creation, mAdImage doesn't exist yet; onViewCreated shows the
        // stored ad later.
        if (!isFirstLoad) {
            // 非首次加载才执行
            showAdResult();
        }
    }

    private void showAdResult() {
        // A null ad hides the button.
        if (mAdInfo == null) {
            mAdImage.setVisibility(View.GONE);
        } else {
            mAdImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mAdInfo.optString("ad_image_small"), mAdImage);

            // The flag key combines "ad_is_day_show" with the filter's city id. This method only
            // reads it, posting the poster event while it is unset.
            boolean isAdShow = GKDayPreferences.getBoolean("ad_is_day_show" + mFilterItem.getCityId(), false);
            if (!isAdShow) {
                EventBus.getDefault().post(new ShowAdPosterEvent(mFilterItem.getCityId(),
                        mAdInfo.optString("id"), mAdInfo.optString("ad_image_poster"),
                        mAdInfo.optString("ad_jump_url") + "?ad_id=" + mAdInfo.optString("id")));
            }
        }
    }

    public void onEvent(LocationEvent event) {
        // Location updates move only the own-location marker; no stores are refetched.
        updateMineLocation();
    }

    public void onEvent(WxLotteryEvent event) {
        initLotteryView();
    }

    public void onEvent(LotteryInfoEvent event) {
        initLotteryView();
    }

    /**
     * Reloads stores around the current map center and closes GKMapBrandPager3.
     */
    public void onEvent(SyncJobListEvent event) {
        // Uses the current map centre rather than the filter's coordinates, so the refetch keeps
        // the area the user is viewing.
        LatLng center = mTencentMap.getMapCenter();
        obtainMapStores(center.getLatitude(), center.getLongitude());

        AppManager.getAppManager().finishActivity(GKMapBrandPager3.class);
    }

}
