/*
 * Drives a Tencent map page that shows stores as markers, with a city picker and a brand and
 * job-type filter layered over the map. City choice, filter confirmation, map load and camera
 * moves all end in loadData, which builds a request URL from mMapFilter and asks GKHttpApi for the
 * store list. The reply is grouped by coordinate and handed to MapHelper, which adds, reuses or
 * clears markers. Tapping a marker opens a brand popup or a store detail pager that slides up from
 * the bottom. Several callbacks post their work through UiThreadUtil because map and network
 * callbacks are not assumed to run on the UI thread.
 */
package com.prirotia.ui.map;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.PixelUtil;
import com.prirotia.R;
import com.prirotia.common.CommonAdapter;
import com.prirotia.common.CommonViewHolder;
import com.prirotia.listener.OnLocationChangedListener;
import com.prirotia.listener.OnPagerChangeListener;
import com.prirotia.listener.proxy.GKMonitorProxy;
import com.prirotia.reactnative.GKReactNativeController;
import com.prirotia.ui.main.GKMainActivity;
import com.prirotia.utils.GKImageLoader;
import com.prirotia.utils.ImageUtils;
import com.prirotia.view.DirectionImageView;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;
import com.prirotia.http.OnJsonHttpCallback;
import com.hyphenate.easeui.utils.GKPreferences;
import com.hyphenate.easeui.utils.GKUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKMapFragment extends Fragment implements IMapPagerView, View.OnClickListener, TencentMap.OnMapClickListener,
        TencentMap.OnCameraChangeListener, TencentMap.OnMarkerClickListener, AdapterView.OnItemClickListener, TencentMap.OnMapLoadedCallback,
        OnLocationChangedListener {
    /**
     * Listener registry for location changes; this fragment joins it in onViewCreated and every
     * listener is removed in onDestroyView.
     */
    public static final GKMonitorProxy PROXY = new GKMonitorProxy(OnLocationChangedListener.class);
    public static final String TAG = GKMapFragment.class.getSimpleName();

    /**
     * Radio button ids of the job-type filter. The array index is the value stored in
     * mMapFilter.jobType, so 0 is the "all" button and the order must not change.
     */
    private static final int[] JOB_TYPE = {R.id.type_all, R.id.type_full, R.id.type_part};

    private Activity mActivity;
    private TextView mBackBtn;
    private TextView mCityBtn;
    private View mFilterBtn;
    private View mSearchBtn;
    private ACache mCache;

    /**
     * Holds the current city, location, job type and brand ids. Every store, brand and detail
     * request URL is built from it, so changing it and then calling loadData is the way to refresh
     * the map.
     */
    private MapFilter mMapFilter = new MapFilter();

    /******************************
     *            图层 1：城市选择图层
     * **************************/
    private boolean isCitySelectorShow = false;
    private CityAdapter mCityAdapter;
    private GridView mCityGrid;
    /**
     * The same list instance is passed to CityAdapter, so showFilterCitys refills it in place and
     * only needs notifyDataSetChanged.
     */
    private List<JSONObject> mCityList = new ArrayList<>();

    /******************************
     *            图层 2：筛选项图层
     * **************************/
    private boolean isFilterSelectorShow = false;
    private View mFilterMaskView;
    private View mFilterView;
    private View mFilterReset;
    private RadioGroup mJobTypeGroup;
    private GridView mBrandGrid;
    private FilterBrandAdapter mFilterBrandAdapter;
    private View mFilterOk;

    /******************************
     *            图层 3：地图图层
     * **************************/
    private FrameLayout mMapContainer;
    private MapView mMapView;
    private DirectionImageView mMineView;
    private TencentMap mTencentMap;

    private MapPopBrandView mMapPopBrandView;
    private MapHelper mMapHelper;

    /******************************
     *            图层 4：浮动页图层
     * **************************/
    private View mStorePager;
    private TextView mStoreNameView;
    private TextView mStoreDistance;
    private TextView mStoreUpdateTime;
    private View mApplicationStatusView;
    private View mStoreFastFeedback;
    private View mStoreUrgent;
    private RecyclerView mStoreImageGrid;
    private StoreImageAdapter mStoreImageAdapter;
    private ImageView mStoreLogo;

    private RecyclerView mStorePositionList;
    private StorePositionAdapter mStorePositionAdapter;
    /**
     * Shared with StorePositionAdapter; showStoreInfoView clears and refills it before notifying
     * the adapter.
     */
    private List<JSONObject> mStoreJobList = new ArrayList<>();

    private View mProgressView;
    private View mTitleBar;
    /**
     * Set only in onMapLoaded. setTargetCity uses it to decide whether to switch city at once or
     * leave targetCity for onMapLoaded to pick up.
     */
    private boolean isMapLoaded = false;

    /**
     * Pending city code from setTargetCity. Whichever path handles it sets it back to null, so a
     * city is applied only once.
     */
    private String targetCity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mCache = ACache.get(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gk_layout_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Registered after initView so that a location callback finds mMapHelper already built.
        PROXY.addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Removes all listeners on the shared proxy, not only this fragment.
        PROXY.removeAllListeners();
        super.onDestroyView();
    }

    /**
     * Can be called from any thread; the work runs on the UI thread. If the map has not loaded
     * yet, only the code is stored and onMapLoaded applies it later. A code that
     * LocationInfo.getCity does not know is dropped without any change.
     */
    public void setTargetCity(final String cityCode) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                targetCity = cityCode;
                if(!TextUtils.isEmpty(targetCity) && isMapLoaded) {
                    LocationInfo locationInfo = LocationInfo.getCity(targetCity);
                    targetCity = null;
                    if(locationInfo != null) {
                        changeCityInfo(locationInfo.id, locationInfo.name, locationInfo.lat, locationInfo.lng);
                        loadData(MapFilter.DATA_TYPE_INIT);
                    }
                }
            }
        });
    }

    /**
     * Asks MapHelper to reload the user's marker icon on the UI thread, for example after the
     * avatar preference changes.
     */
    public void updateUserIcon() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMapHelper.reloadUserIcon();
            }
        });
    }

    /**
     * Binds every view and adapter. The map click, camera and marker listeners are set only in
     * onMapLoaded, so none of them fire before the map is ready.
     */
    private void initView(View view) {
        mTitleBar = view.findViewById(R.id.title_bar);
        mBackBtn = (TextView)view.findViewById(R.id.back_btn);
        mCityBtn = (TextView)view.findViewById(R.id.city_btn);
        mFilterBtn = view.findViewById(R.id.filter_btn);
        mSearchBtn = view.findViewById(R.id.search_btn);
        mBackBtn.setOnClickListener(this);
        mCityBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        mFilterMaskView = view.findViewById(R.id.filter_mask_view);
        mFilterMaskView.setOnClickListener(this);

        mProgressView = view.findViewById(R.id.progress_wheel);

        mCityGrid = (GridView)view.findViewById(R.id.city_grid);
        mCityAdapter = new CityAdapter(mActivity, mCityList, R.layout.layout_city_item);
        mCityGrid.setAdapter(mCityAdapter);
        mCityGrid.setOnItemClickListener(this);

        mFilterView = view.findViewById(R.id.filter_view);
        mFilterReset = view.findViewById(R.id.filter_reset);
        mFilterOk = view.findViewById(R.id.filter_ok);
        mFilterReset.setOnClickListener(this);
        mFilterOk.setOnClickListener(this);

        mBrandGrid = (GridView)view.findViewById(R.id.brand_grid);
        // mBrandList is declared further down but is set by its field initializer before
        // onViewCreated runs, so it is not null here.
        mFilterBrandAdapter = new FilterBrandAdapter(mActivity, mBrandList, R.layout.layout_brand_item);
        mBrandGrid.setAdapter(mFilterBrandAdapter);

        mJobTypeGroup = (RadioGroup)view.findViewById(R.id.filter_job_type);
        mMapContainer = (FrameLayout) view.findViewById(R.id.map_container);
        mMapView = (MapView)view.findViewById(R.id.map_vew);
        mTencentMap = mMapView.getMap();

        mMineView = (DirectionImageView)view.findViewById(R.id.mine_view);
        mMineView.setOnClickListener(this);

        mStorePager = view.findViewById(R.id.store_page);
        mApplicationStatusView = view.findViewById(R.id.application_status_view);
        mStoreLogo = (ImageView)view.findViewById(R.id.store_logo);
        mStoreNameView = (TextView)view.findViewById(R.id.store_name);
        mStoreFastFeedback = view.findViewById(R.id.store_feedback);
        mStoreUrgent = view.findViewById(R.id.store_urgent);
        mStoreDistance = (TextView)view.findViewById(R.id.store_distance);
        mStoreUpdateTime = (TextView)view.findViewById(R.id.store_update_time);
        mStoreImageGrid = (RecyclerView)view.findViewById(R.id.store_image_grid);
        mStoreImageGrid.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mStoreImageAdapter = new StoreImageAdapter(mActivity);
        mStoreImageGrid.setAdapter(mStoreImageAdapter);

        mStorePositionList = (RecyclerView)view.findViewById(R.id.store_position_list);
        mStorePositionList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mStorePositionAdapter = new StorePositionAdapter(mActivity, mStoreJobList);
        mStorePositionList.setAdapter(mStorePositionAdapter);

        // MapHelper gets this fragment as its IMapPagerView and calls back into getMap,
        // showStoreInfoView, showMapPopBrandView and the other view methods.
        mMapHelper = new MapHelper(this);
        // onMapLoaded starts the first data load and the location display, so nothing is fetched
        // until the map reports it is ready.
        mTencentMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onClick(View v) {
        // Returns early when GKUtils.isViolentClick reports true, so every button below is ignored
        // during that window.
        if(GKUtils.isViolentClick()) return;
        if(v == mBackBtn) {
            //返回
            OnPagerChangeListener listener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
            if(listener != null) listener.showMainPager();
        } else if(v == mCityBtn) {
            //选城市
            if(isCitySelectorShow) closeCitySelector();
            else {
                // Closes any open marker and the filter layer before the city layer opens, so only
                // one overlay is up at a time.
                mMapHelper.resetMarker();
                if(isFilterSelectorShow) closeFilterSelector();
                showCitySelector();
            }
        } else if(v == mSearchBtn) {
            //搜索
            try {
                JSONObject params = new JSONObject();
                // Sends 1 when the filter reports a local location and 0 otherwise, together with
                // the city and coordinates the search should use.
                params.put("isLocal", !mMapFilter.isLocal() ? 0 : 1);
                params.put("cityCode", mMapFilter.cityId);
                params.put("latitude", mMapFilter.latitude);
                params.put("longitude", mMapFilter.longitude);
                // Sends event code 4 to the React Native side with the parameters as a JSON
                // string, then switches back to the main pager where the search is shown.
                GKReactNativeController.getController().getGKReactNativePackage().getRNEvent().sendCommonEvent(4, params.toString());

                OnPagerChangeListener listener = (OnPagerChangeListener) GKMainActivity.PROXY.getListener();
                if(listener != null) listener.showMainPager();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(v == mFilterBtn) {
            //筛选
            if(isFilterSelectorShow) closeFilterSelector();
            else {
                mMapHelper.resetMarker();
                if(isCitySelectorShow) closeCitySelector();
                showFilterSelector();
            }
        } else if(v == mFilterReset) {
            //筛选-重置
            mJobTypeGroup.check(JOB_TYPE[0]);
            mFilterBrandAdapter.setBrandIds(null);
        } else if(v == mFilterOk) {
            //筛选-确定
            closeFilterSelector();
            saveFilter();
            loadData(mMapFilter.getLocation(), MapFilter.DATA_TYPE_INIT);
        } else if(v == mMineView) {
            mMapHelper.gotoMine();
        } else if(v == mFilterMaskView){
            if (isCitySelectorShow) {
                closeCitySelector();
            } else if(isFilterSelectorShow) {
                closeFilterSelector();
            }
        }
    }

    /**
     * Maps the checked radio id back to its index in JOB_TYPE. If no id matches, jobType keeps its
     * previous value. Brand ids come back as one comma-joined string.
     */
    private void saveFilter() {
        for(int i = 0; i < JOB_TYPE.length; i++) {
            if(mJobTypeGroup.getCheckedRadioButtonId() == JOB_TYPE[i]) {
                mMapFilter.jobType = i;
                break;
            }
        }
        mMapFilter.brandIds = mFilterBrandAdapter.getBrandIds();
    }

    /**
     * The position indexes mCityList directly, since that list backs the grid. Coordinates come
     * from the city's "latitude" and "longitude" fields.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeCitySelector();
        JSONObject city = mCityList.get(position);
        changeCityInfo(city.optString("id"), city.optString("name"), city.optDouble("latitude"), city.optDouble("longitude"));
        loadData(MapFilter.DATA_TYPE_INIT);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map view is paused and stopped before the fragment's own super calls, and started
        // and resumed after them.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels in-flight requests by tag so their callbacks do not touch views after the
        // fragment is destroyed.
        GKHttpApi.getInstance().cancelAll("GET_STORE_LIST");
        GKHttpApi.getInstance().cancelAll("GET_STORE_INFO");
        GKHttpApi.getInstance().cancelAll("GET_BRAND_LIST");
        GKHttpApi.getInstance().cancelAll("GET_CITY_LIST");
        // Stops the own location's endless ripple, which would otherwise outlive the map.
        mMapHelper.clearMineLocation();
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMapHelper.resetMarker();
            }
        });
    }

    @Override
    public void onMapLoaded() {
        // Set before anything else, so a setTargetCity call from now on is applied at once.
        isMapLoaded = true;

        // Map interaction listeners are attached only here, after load, so camera and marker
        // callbacks never run against a map that is not ready.
        mTencentMap.setOnMapClickListener(this);
        mTencentMap.setOnCameraChangeListener(this);
        mTencentMap.setOnMarkerClickListener(this);

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // false means the user's own avatar icon is shown with direction enabled, rather
                // than the default location icon.
                showMineLocation(false);

                // A city from setTargetCity takes priority over the device location.
                if(!TextUtils.isEmpty(targetCity)) {
                    LocationInfo locationInfo = LocationInfo.getCity(targetCity);
                    targetCity = null;
                    if(locationInfo != null) {
                        changeCityInfo(locationInfo.id, locationInfo.name, locationInfo.lat, locationInfo.lng);
                        loadData(MapFilter.DATA_TYPE_INIT);
                    }
                } else {
                    // With no location, the DEFAULT city is used and a toast reports that locating
                    // failed. With a location in a city that isHotCity rejects, the map moves
                    // there but no stores load; a non-cancelable dialog sends the user to the city
                    // picker instead.
                    LocationInfo locationInfo = LocationInfo.getLocationInfo();
                    if(locationInfo == null) {
                        locationInfo = LocationInfo.DEFAULT;
                        changeCityInfo(locationInfo.id, locationInfo.name, locationInfo.lat, locationInfo.lng);
                        loadData(MapFilter.DATA_TYPE_INIT);

                        Toast.makeText(mActivity, "对您的定位不成功，现在北京逛逛吧", Toast.LENGTH_SHORT).show();
                    } else {
                        changeCityInfo(locationInfo.id, locationInfo.name, locationInfo.lat, locationInfo.lng);

                        if(!LocationInfo.isHotCity(locationInfo.id)) {
                            MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                                    .content("啊！您所在的城市暂时还未开通优聘工作，去其他城市看看吧？")
                                    .cancelable(false)
                                    .positiveText("好的")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            showCitySelector();
                                        }
                                    })
                                    .build();
                            dialog.show();
                        } else {
                            loadData(MapFilter.DATA_TYPE_INIT);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMapHelper.updateCurProjection(false);

                // A move the user starts closes any open marker. Moves that MapHelper reports as
                // isAutoMap leave the marker open.
                if(!mMapHelper.isAutoMap()) {
                    mMapHelper.resetMarker();
                }
            }
        });
    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMapHelper.updateCurProjection(true);
            }
        });
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if(mMapHelper.isMineMarker(marker)) return false;
        if(mMapHelper.isCurrentMarker(marker)) return true;

        // When another marker is open, the first tap only closes it; a second tap is needed to
        // open the new one. Opening hides the back button, and hideBrandInfo shows it again.
        if(mMapHelper.isMarkerShow()) {
            mMapHelper.resetMarker();
        } else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMapHelper.showMarker(marker);
                    mBackBtn.setVisibility(View.GONE);
                }
            });
        }
        return true;
    }

    @Override
    public TencentMap getMap() {
        return mTencentMap;
    }

    @Override
    public void showStoreInfoView(JSONObject storeInfo) {
        GKHttpApi.getInstance().cancelAll("GET_STORE_LIST");
        if(storeInfo != null) {
            GKHttpApi.getInstance().get(mActivity, mMapFilter.genStoreDetailApi(storeInfo.optString("id")), "GET_STORE_INFO", new OnJsonHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if(response != null) {
                        // Pager height in dp, built up from a 58 dp base as sections are filled in
                        // and converted to pixels at the end.
                        int imageSize = 58;

                        JSONObject brandInfo = response.optJSONObject("brand_info");
                        GKImageLoader.display(mStoreLogo, brandInfo.optString("logo"));
                        String brandName = brandInfo.optString("name");

                        String storeName = response.optString("name");
                        // Names longer than 14 characters are cut to 13 plus "...". A 15-character
                        // name becomes 16 characters.
                        if(!TextUtils.isEmpty(storeName) && storeName.length() > 14) {
                            storeName = storeName.substring(0, 13) + "...";
                        }
                        mStoreNameView.setText(storeName);

                        String distance = response.optString("distance_text");
                        if(TextUtils.isEmpty(distance)) {
                            mStoreDistance.setVisibility(View.GONE);
                        } else {
                            mStoreDistance.setVisibility(View.VISIBLE);
                            mStoreDistance.setText(distance);

                            // distance_icon 2 picks the subway icon, 1 the bicycle icon, and any
                            // other value, including a missing field (0), the walking icon.
                            int distanceIcon = response.optInt("distance_icon");
                            int icon;
                            if(distanceIcon == 2) {
                                icon = R.drawable.ic_store_distance_subway;
                            } else if(distanceIcon == 1) {
                                icon = R.drawable.ic_store_distance_bicycle;
                            } else {
                                icon = R.drawable.ic_store_distance_walk;
                            }

                            mStoreDistance.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon), null, null, null);
                        }

                        String updateTime = response.optString("last_manager_active_time");
                        if(TextUtils.isEmpty(updateTime)) {
                            mStoreUpdateTime.setVisibility(View.GONE);
                        } else {
                            mStoreUpdateTime.setVisibility(View.VISIBLE);
                            mStoreUpdateTime.setText(updateTime);
                        }

                        mStoreFastFeedback.setVisibility(response.optBoolean("fast_feedback_tag") ?  View.VISIBLE : View.GONE);
                        mStoreUrgent.setVisibility(response.optBoolean("urgent") ? View.VISIBLE : View.GONE);

                        JSONArray images = response.optJSONArray("store_images_info_list");
                        if(images != null && images.length() > 0) {
                            // A non-empty image list adds 76 dp for the horizontal image strip.
                            imageSize += 76;

                            mStoreImageAdapter.setmImageArr(images);
                            mStoreImageAdapter.notifyDataSetChanged();
                            mStoreImageGrid.setVisibility(View.VISIBLE);
                        } else {
                            mStoreImageGrid.setVisibility(View.GONE);
                        }

                        boolean isShowStatus = false;
                        mStoreJobList.clear();
                        JSONArray jobs = response.optJSONArray("job_list");
                        if(jobs != null && jobs.length() > 0) {
                            for(int i = 0; i < jobs.length(); i++) {
                                JSONObject job = jobs.optJSONObject(i);
                                // The status view is shown if at least one job has
                                // application_status equal to STATUS_UN_SUBMIT. Once found, the
                                // check stops, but every job is still added.
                                if(!isShowStatus && EaseConstant.ApplyStatusCode.STATUS_UN_SUBMIT == job.optInt("application_status")) {
                                    isShowStatus = true;
                                }
                                mStoreJobList.add(job);
                            }
                        }
                        mApplicationStatusView.setVisibility(isShowStatus ? View.VISIBLE : View.INVISIBLE);
                        mStorePositionAdapter.notifyDataSetChanged();

                        // Each job adds 64 dp, capped at 2.5 rows. With images and 3 jobs: 58 + 76
                        // + 64 * 2.5 = 294 dp. With no images and 1 job: 58 + 64 = 122 dp. The
                        // compound assignment narrows the double result back to int.
                        imageSize += 64 * Math.min(2.5, mStoreJobList.size());

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mStorePager.getLayoutParams();
                        params.height = (int)PixelUtil.toPixelFromDIP(imageSize);
                        mStorePager.setLayoutParams(params);
                        mStorePager.setVisibility(View.VISIBLE);

                        // The pager slides up from its own height to 0. getHeight() still reports
                        // the last laid-out height here, because the new layout params have not
                        // been applied yet.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mStorePager, View.TRANSLATION_Y.getName(), mStorePager.getHeight(), 0);
                        animator.setDuration(300);
                        animator.start();
                    }
                }

                @Override
                public void onFailure(VolleyError e, boolean isTokenExpired) {
                    if(!isTokenExpired) {
                        Toast.makeText(mActivity, "店铺信息加载失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void hideStoreInfo() {
        // A translationY near 0 means the pager is showing. It is then slid down by its height; a
        // pager already hidden is left alone.
        if(mStorePager.getTranslationY() < 1) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mStorePager, View.TRANSLATION_Y.getName(), mStorePager.getHeight());
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public void showMapPopBrandView(final List<JSONObject> brandInfo, final LatLng latLng) {
        mMapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(brandInfo != null && brandInfo.size() >= 2) {
                    Collections.shuffle(brandInfo);
                    // Picking a brand in the popup opens the same store detail pager that a
                    // single-store marker opens.
                    mMapPopBrandView = new MapPopBrandView(mActivity, brandInfo);
                    mMapPopBrandView.setOnStoreBrandClick(new MapPopBrandView.OnStoreBrandClickListener() {
                        @Override
                        public void onClick(JSONObject storeInfo) {
                            showStoreInfoView(storeInfo);
                        }
                    });

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    // Places the popup at the top of the container, above the vertical centre by a
                    // fixed 320 pixels plus the popup's own height plus 5 dp.
                    params.topMargin = (int) (mMapContainer.getHeight() / 2 - 320 - mMapPopBrandView.getRealHeight() - PixelUtil.toPixelFromDIP(5));
                    mMapContainer.addView(mMapPopBrandView, params);

                    ObjectAnimator.ofFloat(mMapPopBrandView, View.SCALE_X, 0.3f, 1).setDuration(300).start();
                }
            }
        }, 300);
    }

    @Override
    public void hideBrandInfo() {
        mBackBtn.setVisibility(View.VISIBLE);
        if(mMapPopBrandView != null) mMapContainer.removeView(mMapPopBrandView);
    }

    @Override
    public void hideMineLocation() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMineView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showMineLocation(final boolean isInside) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMineView.setVisibility(View.VISIBLE);
                mMineView.setDirectionEnable(!isInside);
                if(isInside) {
                    mMineView.setImageResource(R.drawable.ic_map_location_default);
                } else {
                    String icon = GKPreferences.getString("icon");
                    if(TextUtils.isEmpty(icon)) icon = "drawable://2130837962";
                    GKImageLoader.display(mMineView, icon, -1, new BitmapDisplayer() {
                        @Override
                        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                            imageAware.setImageBitmap(ImageUtils.circle(bitmap));
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns false when it closed a layer, so the caller should not go back further. The filter
     * layer is checked first. It returns true only when neither layer was open.
     */
    public boolean onBackPress() {
        if(isFilterSelectorShow) {
            closeFilterSelector();
            return false;
        }

        if(isCitySelectorShow) {
            closeCitySelector();
            return false;
        }

        return true;
    }

    /***********************************
     *                     图层 1：城市选择图层
     * **************************************/
    private static class CityAdapter extends CommonAdapter<JSONObject> {
        /**
         * Compared with each city's "id" string to choose the highlighted background; null
         * highlights none.
         */
        private String selectedCityId;

        public void setSelectedCityId(String selectedCityId) {
            this.selectedCityId = selectedCityId;
        }

        public CityAdapter(Context context, List<JSONObject> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, int position, JSONObject cityInfo) {
            holder.setText(R.id.city_name, cityInfo.optString("name"));
            if(cityInfo.optString("id").equals(selectedCityId)) {
                holder.setBackgroundResource(R.id.city_name, R.drawable.city_item_bg_selected);
            } else {
                holder.setBackgroundResource(R.id.city_name, R.drawable.city_item_bg);
            }
        }
    }

    private void changeCitySelectorState() {
        // Shared by open and close. An open layer shows the mask, hides back and switches the city
        // button to the opened colour and arrow; closing restores all three.
        if(isCitySelectorShow) {
            mFilterMaskView.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
            mCityBtn.setTextColor(Color.parseColor("#fabd0a"));
            mCityBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_selector_opened), null);
            return;
        }

        mFilterMaskView.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.VISIBLE);
        mCityBtn.setTextColor(Color.parseColor("#6d512d"));
        mCityBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_selector_closed), null);
    }

    /**
     * The selected id is set before loading, so both the cached list and the network list render
     * with the current city highlighted. The grid then slides down from above its own height.
     */
    private void showCitySelector() {
        mCityAdapter.setSelectedCityId(mMapFilter.cityId);
        loadCityData();

        ObjectAnimator animator = ObjectAnimator.ofFloat(mCityGrid, View.TRANSLATION_Y, -mCityGrid.getHeight(), 0);
        animator.setDuration(300);
        animator.start();

        isCitySelectorShow = true;
        changeCitySelectorState();
    }

    private void closeCitySelector() {
        // Cancels the city-list request so a late reply does not refill a grid that is closing.
        GKHttpApi.getInstance().cancelAll("GET_CITY_LIST");
        ObjectAnimator animator = ObjectAnimator.ofFloat(mCityGrid, View.TRANSLATION_Y, 0, -mCityGrid.getHeight());
        animator.setDuration(300);
        animator.start();

        isCitySelectorShow = false;
        changeCitySelectorState();
    }

    /**
     * The cached list is shown at once. A network success replaces it and writes the cache. A
     * failure is ignored, so the cached list, or an empty grid on first use, stays.
     */
    private void loadCityData() {
        JSONArray cache = mCache.getAsJSONArray("gk_hot_city_cache");
        showFilterCitys(cache);

        GKHttpApi.getInstance().get(mActivity, GKApi.GET_CITY_LIST, "GET_CITY_LIST", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response != null) {
                    JSONArray results = response.optJSONArray("results");
                    showFilterCitys(results);
                    mCache.put("gk_hot_city_cache", results);
                }
            }

            @Override
            public void onFailure(VolleyError e, boolean isTokenExpired) {

            }
        });
    }


    /******************************
     *                     图层 2：筛选项图层
     * ***************************/
    private static class FilterBrandAdapter extends CommonAdapter<JSONObject> {
        /**
         * Holds the brand id strings picked in the open filter layer. They reach mMapFilter only
         * through saveFilter when OK is tapped.
         */
        private List<String> mSelectedBrands = new ArrayList<>();

        public FilterBrandAdapter(Context context, List<JSONObject> data, int layoutId) {
            super(context, data, layoutId);
        }

        /**
         * Splits a comma-joined id string. Null or empty clears the selection, which is how reset
         * works. "3,7" selects ids 3 and 7.
         */
        public void setBrandIds(String brandIds) {
            mSelectedBrands.clear();
            if(!TextUtils.isEmpty(brandIds)) {
                String[] ids = brandIds.split(",");
                mSelectedBrands.addAll(Arrays.asList(ids));
            }
            notifyDataSetChanged();
        }

        /**
         * Joins ids with a leading comma and then drops it: ["3","7"] gives ",3,7" and then "3,7".
         * No selection gives "".
         */
        public String getBrandIds() {
            StringBuilder sb = new StringBuilder();
            for(String id: mSelectedBrands) {
                sb.append(",").append(id);
            }
            return sb.length() > 0 ? sb.substring(1) : "";
        }

        @Override
        public void convert(final CommonViewHolder holder, int position, final JSONObject data) {
            final ImageView imageView = (ImageView)holder.getView(R.id.brand_logo);
            GKImageLoader.display(imageView, data.optString("logo"));

            holder.setText(R.id.brand_name, data.optString("name"));

            if(mSelectedBrands.contains(data.optString("id"))) {
                holder.setVisibility(R.id.brand_tag, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.brand_tag, View.INVISIBLE);
            }

            // A tap toggles the id and updates only this row's tag view directly, without a full
            // adapter refresh.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String brandId = data.optString("id");
                    if(mSelectedBrands.contains(brandId)) {
                        mSelectedBrands.remove(brandId);
                        holder.setVisibility(R.id.brand_tag, View.INVISIBLE);
                    } else {
                        mSelectedBrands.add(brandId);
                        holder.setVisibility(R.id.brand_tag, View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Backs FilterBrandAdapter; showFilterBrands refills it in place.
     */
    private List<JSONObject> mBrandList = new ArrayList<>();

    /**
     * Same pattern as the city layer's state method, without changing the city button's look.
     */
    private void changeFilterSelectorState() {
        if(isFilterSelectorShow) {
            mBackBtn.setVisibility(View.GONE);
            mFilterMaskView.setVisibility(View.VISIBLE);
        } else {
            mBackBtn.setVisibility(View.VISIBLE);
            mFilterMaskView.setVisibility(View.GONE);
        }
    }

    private void showFilterCitys(JSONArray results) {
        // Cleared first, so a null array leaves an empty grid.
        mCityList.clear();
        if(results != null) {
            for(int i = 0; i < results.length(); i++) {
                mCityList.add(results.optJSONObject(i));
            }

            // More than 15 cities pin the grid to 300 dp so it scrolls. Scrollbar fading stays on
            // only while 15 or fewer cities fit.
            if(mCityList.size() > 15) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCityGrid.getLayoutParams();
                params.height = (int)PixelUtil.toPixelFromDIP(300);
                mCityGrid.setLayoutParams(params);
            }
        }

        mCityAdapter.notifyDataSetChanged();
        mCityGrid.setScrollbarFadingEnabled(mCityList.size() <= 15);
    }

    /**
     * Controls are reloaded from mMapFilter each time the layer opens, so edits left unconfirmed
     * last time are dropped. jobType must stay within 0..2 to index JOB_TYPE.
     */
    private void showFilterSelector() {
        mJobTypeGroup.check(JOB_TYPE[mMapFilter.jobType]);
        mFilterBrandAdapter.setBrandIds(mMapFilter.brandIds);
        // Brands are fetched for the current city, so changing city changes the brand list.
        loadBrandData(mMapFilter.cityId);

        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterView, View.TRANSLATION_Y, -mFilterView.getHeight(), 0);
        animator.setDuration(300);
        animator.start();

        isFilterSelectorShow = true;
        changeFilterSelectorState();
    }

    private void closeFilterSelector() {
        // Cancels the brand request before the layer slides back up.
        GKHttpApi.getInstance().cancelAll("GET_BRAND_LIST");

        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterView, View.TRANSLATION_Y, 0, -mFilterView.getHeight());
        animator.setDuration(300);
        animator.start();

        isFilterSelectorShow = false;
        changeFilterSelectorState();
    }

    /**
     * Uses a cache key per city, "filter_brands_" plus the id, shown before the network reply. A
     * success replaces both the grid and that city's cache entry; a failure keeps the cached list.
     */
    private void loadBrandData(final String cityId) {
        JSONArray cache = mCache.getAsJSONArray("filter_brands_" + cityId);
        showFilterBrands(cache);

        String url = String.format(GKApi.GET_BRAND_LIST, cityId);
        GKHttpApi.getInstance().get(mActivity, url, "GET_BRAND_LIST", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response != null) {
                    JSONArray results = response.optJSONArray("results");
                    showFilterBrands(results);
                    mCache.put("filter_brands_" + cityId, results);
                }
            }

            @Override
            public void onFailure(VolleyError e, boolean isTokenExpired) {

            }
        });
    }

    private void showFilterBrands(JSONArray results) {
        mBrandList.clear();
        if(results != null) {
            for (int i = 0; i < results.length(); i++) {
                mBrandList.add(results.optJSONObject(i));
            }

            // Rows of 4, rounded up and capped at 3. 5 brands give 2 rows, so 2 * 72 + 48 = 192
            // dp; 13 brands give 4, capped to 3, so 264 dp.
            int line = Math.min((mBrandList.size() + 3) / 4, 3);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBrandGrid.getLayoutParams();
            params.height = (int) PixelUtil.toPixelFromDIP(line * 72 + 48);
            mBrandGrid.setLayoutParams(params);
        }

        mFilterBrandAdapter.notifyDataSetChanged();
        // Twelve brands is exactly three full rows of four. Scrollbar fading is on up to that
        // count.
        mBrandGrid.setScrollbarFadingEnabled(mBrandList.size() <= 12);
    }

    /**
     * Called by MapHelper or after filter confirmation. A null location does nothing. Otherwise
     * the location is stored in the filter before the URL is built.
     */
    @Override
    public void loadData(LatLng latLng, int type) {
        if(latLng != null) {
            mMapFilter.setLocation(latLng);
            loadData(type);
        }
    }

    /**
     * Shows the progress view, then requests stores using the filter and MapHelper's largest
     * visible radius. The type decides how the camera reacts to the reply.
     */
    private void loadData(final int type) {
        mProgressView.setVisibility(View.VISIBLE);

        String url = mMapFilter.genStoreApi(type, mMapHelper.getMaxRadius());
        GKHttpApi.getInstance().get(mActivity, url, "GET_STORE_LIST", new OnJsonHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null response only recenters the map on the filter location.
                if(response == null) mMapHelper.gotoLocation(mMapFilter.getLocation());
                else {
                    try {
                        JSONArray data = response.optJSONArray("results");

                        JSONObject mapInfo = response.optJSONObject("map_info");
                        double left = mapInfo.optDouble("left");
                        double top = mapInfo.optDouble("top");
                        double right = mapInfo.optDouble("right");
                        double bottom = mapInfo.optDouble("bottom");

                        //移动地图
                        if(data.length() > 1) {
                            // With more than one store, init loads always fit the returned bounds,
                            // and move loads fit them only when 20 or more stores came back. In
                            // every other case, including a single store, the map recenters on the
                            // filter location.
                            if(MapFilter.isInitType(type)) {
                                mMapHelper.gotoRect(left, top, right, bottom);
                            } else if(MapFilter.isMoveType(type) && data.length() >= 20) {
                                mMapHelper.gotoRect(left, top, right, bottom);
                            } else {
                                mMapHelper.gotoLocation(mMapFilter.getLocation());
                            }
                        } else {
                            mMapHelper.gotoLocation(mMapFilter.getLocation());
                        }

                        loadMarkers(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Reached even when parsing threw, since the catch above only prints, so the
                    // progress view is always hidden for a non-null response.
                    mProgressView.setVisibility(View.GONE);
                }
            }

            // Markers are matched by coordinate. An existing marker for the same point comes back
            // from removeOrCheckMarker and is reused; otherwise a new one is added. Points missing
            // from this reply are cleared afterwards.
            private synchronized void loadMarkers(JSONArray data) {
                //加载坐标
                if(data != null && data.length() > 0) {
                    Map<LatLng, List<JSONObject>> storeMap = groupStore(data);

                    Iterator<Map.Entry<LatLng, List<JSONObject>>> it = storeMap.entrySet().iterator();
                    int zIndex = 0;
                    while (it.hasNext()) {
                        Map.Entry<LatLng, List<JSONObject>> entry = it.next();
                        LatLng latLng = entry.getKey();
                        List<JSONObject> stores = entry.getValue();

                        Marker marker = mMapHelper.removeOrCheckMarker(latLng, stores);
                        if (marker == null) {
                            marker = mMapHelper.addMarker(latLng, stores);
                        }

                        // Keys come in TreeMap order, lowest latitude first, so the first point
                        // gets z-index 0, the next -1, and so on. More southern points therefore
                        // get higher z-index values.
                        marker.setZIndex(zIndex--);
                    }

                    mMapHelper.clearMarkerNotInSet(new ArrayList<>(storeMap.keySet()));
                } else {
                    // An empty or null result removes every store marker but still refreshes the
                    // user's own location marker.
                    mMapHelper.clearMarker();
                    mMapHelper.updateMineCurLocation();
                }
            }

            private Map<LatLng, List<JSONObject>> groupStore(JSONArray arr) {
                // Orders by latitude, then longitude. Equal coordinates compare as 0, so stores at
                // one exact point share a single key and a single marker.
                Map<LatLng, List<JSONObject>> results = new TreeMap<>(new Comparator<LatLng>() {
                    @Override
                    public int compare(LatLng l, LatLng r) {
                        if(l.equals(r)) return 0;
                        return l.latitude != r.latitude ? Double.compare(l.latitude, r.latitude) : Double.compare(l.longitude, r.longitude);
                    }
                });
                for(int i = 0 ; i < arr.length(); i++) {
                    JSONObject store = arr.optJSONObject(i);
                    // Coordinates come from gk_lat and gk_lng. Two stores at (39.9, 116.4) end up
                    // in one list under one key.
                    LatLng latLng = new LatLng(store.optDouble("gk_lat"), store.optDouble("gk_lng"));

                    if(results.containsKey(latLng)) {
                        results.get(latLng).add(store);
                    } else {
                        List<JSONObject> values = new ArrayList<>();
                        values.add(store);
                        results.put(latLng, values);
                    }
                }

                return results;
            }

            @Override
            public void onFailure(VolleyError e, boolean isTokenExpired) {
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the point half the mine view's width in from the left, and half its height above the
     * map view's bottom. A 48×48 view over a map ending at y=1000 gives (24, 976).
     */
    @Override
    public Point getCurPoint() {
        int x = mMineView.getWidth() / 2;
        int y = mMapView.getBottom() - mMineView.getHeight() / 2;
        return new Point(x, y);
    }

    @Override
    public void updateLocationDirection(int degree) {
        mMineView.setDegree(degree);
    }

    @Override
    public void onLocationChanged() {
        mMapHelper.updateMineCurLocation();
    }

    @Override
    public void changeCityInfo(final String id, final String name, final double lat, final double lng) {
        mMapFilter.changeCity(id, name, lat, lng);
        mMapHelper.gotoLocation(new LatLng(lat, lng));

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCityBtn.setText(mMapFilter.cityName);
            }
        });
    }
}
