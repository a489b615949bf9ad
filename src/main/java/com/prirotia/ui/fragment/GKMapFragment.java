/*
 * Shows nearby stores as grouped markers on a Tencent map, with a lottery badge and an ad button
 * layered over it. onCreate inflates one root view, restores the last store response from ACache
 * (or fetches around a cached or default city when location is off), and starts periodic location
 * updates when location is on. Location fixes move the user's own marker and tell the host
 * activity the located city once, through OnLocationChangedListener. Camera changes and EventBus
 * events call obtainStoreListDatas, whose response doStoreSort groups by position and
 * addCustomMarkerAndInfoWindow draws. The response and its center are cached under store_info,
 * store_latitude and store_longitude, so the next onCreate can redraw without a request.
 */
package com.prirotia.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.prirotia.R;
import com.prirotia.adapter.MapInfoWindowAdapter;
import com.prirotia.app.AppManager;
import com.prirotia.app.Constants;
import com.prirotia.app.GKDayPreferences;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.entity.SelectItem;
import com.prirotia.events.AdInfoEvent;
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
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.hyphenate.easeui.cache.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GKMapFragment extends Fragment implements View.OnClickListener, TencentLocationListener {

	private static final String TAG = GKMapFragment.class.getSimpleName();

	private MapView mMapView;

	private TencentMap mTencentMap;

	private ImageView mMineLocBtn;

	private TencentMapCameraListener mCameraListener;

	private DisplayImageOptions mMarkerOptions;

	/**
	 * Sequence number written into each APP_REPORT URL; it starts at 1 and is incremented after
	 * every report.
	 */
	private long mSeq = 1;

	/**
	 * Last located coordinates. Both stay 0 until the first successful fix, and
	 * addCustomMarkerAndInfoWindow reads 0 as no fix yet.
	 */
	private double mCurrentLatitude;

	private double mCurrentLongitude;

	private View mLotteryLayout;

	private TextView mLotteryText;

	private ImageView mAdImage;

	private DisplayImageOptions mImageOptions;

	private TencentLocationManager mLocationManager;

	/**
	 * Becomes true once the host has been told the located city, or told of a failure, so later
	 * fixes only move the position marker.
	 */
	private boolean mStoreInfoUpdated;

	/**
	 * Inflated once in onCreate and handed out by every onCreateView, so the map and its markers
	 * survive view recreation.
	 */
	private RelativeLayout mRootView;

	private MapInfoWindowAdapter mMapInfoWindowAdapter;

	/**
	 * Kept so the previous position marker can be removed before a new one is added.
	 */
	private Marker mCurrentLocationMarker;

	/**
	 * Set in onAttach only when the activity implements the interface, and cleared in onDetach.
	 * While it is null, city notifications are skipped.
	 */
	private OnLocationChangedListener mLocationListener;

	/** 宿主接收定位到的城市（定位失败时为null） */
	public interface OnLocationChangedListener {
		void onLocationChanged(SelectItem city);
	}

	/**
	 * 获取地图实例
	 */
	public MapView getMapView() {
		return mMapView;
	}

	public static final GKMapFragment newInstance() {
		GKMapFragment fragment = new GKMapFragment();
		return fragment;
	}

	public GKMapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view tree is built here with no parent rather than in onCreateView, so each
		// onCreateView can return the same tree. It must exist before the cache restore below
		// calls animateTo.
		mCameraListener = TencentMapCameraListener.getInstance();
		// 先加载view
		mRootView = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.gk_map_fragment, null);

		mLotteryLayout = mRootView.findViewById(R.id.lottery_layout);
		mLotteryText = (TextView) mRootView.findViewById(R.id.lottery_text);
		initLotteryView();
		mLotteryText.setOnClickListener(this);

		mImageOptions = ImageUtils.getDefaultOptionsBuilder().build();
		mAdImage = (ImageView) mRootView.findViewById(R.id.ad_image);
		mAdImage.setOnClickListener(this);

		// Must run before the restore below, which needs mTencentMap and mMapInfoWindowAdapter.
		prepareTencentMap();

		// Restore order: a cached store response wins. Without one and with location off, the
		// cached city is used, or SelectItem.DEFAULT_CITY, which is then cached. With location on
		// and no cache, nothing is fetched here.
		JSONObject cacheObj = ACache.get(getActivity())
				.getAsJSONObject("store_info");
		if (cacheObj != null) {
			String latCache = ACache.get(getActivity()).getAsString(
					"store_latitude");
			String lngCache = ACache.get(getActivity()).getAsString(
					"store_longitude");
			// obtainStoreListDatas stores the coordinates as strings. Both must be present to
			// recenter, but the cached markers are redrawn even when they are missing.
			if (latCache != null && lngCache != null) {
				double lat = Double.parseDouble(latCache);
				double lng = Double.parseDouble(lngCache);
				mTencentMap.animateTo(new LatLng(lat, lng));
			}
			JSONArray stores = cacheObj.optJSONArray("results");
			if (stores != null && stores.length() > 0) {
				addCustomMarkerAndInfoWindow(stores);
			}
		} else if (!GKPreferences.getBoolean("is_lbs_enable", true)) { // 如果没有开启定位，则取缓存的城市或者默认位置
			SelectItem city = (SelectItem) ACache.get(getActivity())
					.getAsObject("current_city");
			if (city == null) {
				// 取默认位置
				city = SelectItem.DEFAULT_CITY;
				ACache.get(getActivity()).put("current_city", city);
			}
			mTencentMap
					.animateTo(new LatLng(city.getLatitude(), city
							.getLongitude()));
			obtainStoreListDatas(city.getLatitude(), city.getLongitude(),
					city.getId());
		}

		// 如果开启了lbs，就启动定位
		if (GKPreferences.getBoolean("is_lbs_enable", true)) {
			startTencentLocation();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The reused mRootView may still sit in the container of an earlier view instance. Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			// 脱离原来的容器-->再添加到新的容器
			parent.removeView(mRootView);
		}
		// 这里添加注册
		EventBus.getDefault().register(this);

		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Registration happens in onCreateView and is undone here, so onEvent handlers run only
		// while a view exists. Keeping the two calls paired avoids registering the same instance
		// twice.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private void initLotteryView() {
		// 判断是否开放抽奖模块
		boolean isLotteryEnable = GKPreferences.getBoolean("lottery_enable",
				false);
		// Share progress is shown only for a logged-in user whose share_lottery flag is unset. For
		// example, 12 shares today with a limit of 10 shows 10/10 because of Math.min.
		if (isLotteryEnable) {
			mLotteryLayout.setVisibility(View.VISIBLE);
			// 如果已经登陆并且share_lottery未标记 显示分享进度 否则显示抽奖图标
			if (GKUtils.isLogin()
					&& !GKDayPreferences.getBoolean("share_lottery", false)) {
				int curr = GKDayPreferences.getInt("today_share_times", 0);
				int max = GKPreferences.getInt("share_count_limit", 10);
				mLotteryText.setText(String.format("%d/%d", Math.min(curr, max),
						max));
				mLotteryLayout.setBackgroundResource(R.drawable.img_lottery_bg);
			} else {
				mLotteryText.setText("");
				mLotteryLayout.setBackgroundResource(R.drawable.img_lottery_float);
			}
		} else {
			mLotteryLayout.setVisibility(View.GONE);
		}
	}

	public void onEvent(WxLotteryEvent event) {
		// 刷新抽奖视图
		initLotteryView();
	}

	public void onEvent(LotteryInfoEvent event) {
		// 更新抽奖开放状态之后，重新获取
		initLotteryView();
	}

	public void onEvent(SyncJobListEvent event) {
		// 更新门店信息，加载数据
		LatLng center = mTencentMap.getMapCenter();
		obtainStoreListDatas(center.getLatitude(), center.getLongitude(), "");
		// 关闭之前打开的地图门店列表
		AppManager.getAppManager().finishActivity(GKMapBrandPager.class);
	}

	public void onEvent(AdInfoEvent event) {
		loadAdInfo();
	}

	private void prepareTencentMap() {
		mMineLocBtn = (ImageView) mRootView.findViewById(R.id.map_loc_mine_btn);
		mMineLocBtn.setOnClickListener(this);
		// The button is hidden when location is off, matching onCreate, which then never starts
		// location updates.
		if (GKPreferences.getBoolean("is_lbs_enable", true)) {
			mMineLocBtn.setVisibility(View.VISIBLE);
		} else {
			mMineLocBtn.setVisibility(View.GONE);
		}
		mMapView = (MapView) mRootView.findViewById(R.id.mapview);
		mTencentMap = mMapView.getMap();
		mMapView.getUiSettings().setLogoPosition(2); // logo位置
		// 监听地图的变化
		mCameraListener.setMapView(mMapView);
		mCameraListener
				.setOnValidZoomCallback(new TencentMapCameraListener.OnCameraChangedCallback() {

					@Override
					public void onCameraChanged(boolean isValid, LatLng latlng,
							float zoomLevel) {
						// Only changes the listener reports as valid trigger a store fetch around
						// the new center, with an empty city id.
						if (isValid) {
							obtainStoreListDatas(latlng.getLatitude(),
									latlng.getLongitude(), "");
						}
					}
				});
		// 添加地图触摸监听，用于设置scroll enable
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸之后，启用地图变化的监听
				mCameraListener.setEnable(true);
				return false;
			}
		});
		mTencentMap.setSatelliteEnabled(false);
		// 自定义的marker的图标显示
		mMarkerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_marker)
				.showImageForEmptyUri(R.drawable.ic_default_marker)
				.showImageOnFail(R.drawable.ic_default_marker)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// A window click looks up the stores saved for that marker by
		// addCustomMarkerAndInfoWindow. Several stores at one spot open the brand list; a single
		// store opens its detail page.
		mMapInfoWindowAdapter = new MapInfoWindowAdapter(getActivity(),
				new MapInfoWindowAdapter.OnWindowClickListener() {

					@Override
					public void onWindowClick(Marker marker) {
						MapInfoWindowAdapter.InfoWindowWrapper wrapper = mMapInfoWindowAdapter
								.getInfoMap().get(marker);
						List<JSONObject> storeInfos = wrapper.getStoreInfo();
						if (storeInfos.size() > 1) {
							// 打开选择的列表
							showStoreList(storeInfos);
						} else {
							gotoStore(storeInfos.get(0));
						}
					}
				}, true);
		mTencentMap.setInfoWindowAdapter(mMapInfoWindowAdapter);
		// Returning true marks marker clicks as handled, so the SDK's own click handling does not
		// run. Info windows are opened in code by addCustomMarkerAndInfoWindow instead.
		mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return true; 
			}
		});
	}

	private void gotoStore(JSONObject storeInfo) {
		if (storeInfo != null) {
			// The store id becomes the job query, so id 42 gives store=42. The detail page opens
			// with a custom transition.
			String storeId = storeInfo.optString("id");
			Intent intent = new Intent(getActivity(),
					GKStoreDetailPager2.class);
			intent.putExtra("job_query", "store=" + storeId);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.store_push_in,
					R.anim.zoom_full_out);
		}
	}

	private void showStoreList(List<JSONObject> stores) {
		Intent intent = new Intent(getActivity(), GKMapBrandPager.class);
		// The grouped stores travel as one JSON array string under brand_list. Transitions are
		// turned off so the list appears straight over the map.
		intent.putExtra("brand_list", new JSONArray(stores)
				.toString());
		startActivity(intent);
		// 取消动画
		getActivity().overridePendingTransition(0, 0);
	}

	private void startTencentLocation() {
		try {
			// Requests repeating updates every 10 seconds (10 * 1000 ms), delivered to this
			// fragment's onLocationChanged. Any exception is printed, and location then simply
			// stays off.
			mLocationManager = TencentLocationManager
					.getInstance(getActivity());
			// 创建定位请求
			TencentLocationRequest request = TencentLocationRequest.create();
			// 设置请求级别
			request.setRequestLevel(3);
			// 设置周期
			request.setInterval(10 * 1000);
			if (mLocationManager != null) {
				// 开启定位
				mLocationManager.requestLocationUpdates(request, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTencentLocation() {
		// Does nothing if location was never started, because mLocationManager is then still null.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// An error of 0 is handled as a fix; any other value goes to the failure branch.
		if (error == 0) {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			String cityCode = location.getCityCode();
			// 直辖市取前两位，其他城市取前四位
			if (cityCode.startsWith("11") || cityCode.startsWith("31")
					|| cityCode.startsWith("50") || cityCode.startsWith("12")) {
				cityCode = cityCode.substring(0, 2) + "0000";
			} else {
				cityCode = cityCode.substring(0, 4) + "00";
			}
			ACache.get(getActivity()).put("tencent_id", cityCode);

			updateCurrentLocation(lat, lon);

			Log.i("onLocationChanged", lat + "|" + lon + "||"
					+ location.getCity());
			// The check-and-set of mStoreInfoUpdated runs under the lock, so only one fix builds
			// the SelectItem and sends it to the host. A city name containing 市 is cut just before
			// that character.
			synchronized (this) {
				if (!mStoreInfoUpdated) {
					mStoreInfoUpdated = !mStoreInfoUpdated;
					// 更新使用定位的城市来查询
					String city = location.getCity();
					int index = city.indexOf("市");
					if (index != -1) {
						city = city.substring(0, index);
					}
					SelectItem showLocation = new SelectItem(cityCode, city,
							lat, lon);

					// 通知定位到的城市
					if (mLocationListener != null) {
						mLocationListener.onLocationChanged(showLocation);
					}

				}
			}
		} else {
			Log.e("onLocationChanged", "定位失败！");
			// A failure also notifies the host once, but only when a listener is attached. Without
			// one the flag stays false, so a later fix can still notify.
			if (!mStoreInfoUpdated) {
				if (mLocationListener != null) {
					mStoreInfoUpdated = true;
					// 定位失败，通知空的位置
					mLocationListener.onLocationChanged(null);
				}
			}
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	/**
	 * Reports only when location_report is empty, which ACache expires 300 seconds after a report.
	 * Latitude and longitude must also each differ, as strings, from the cached current position.
	 * The URL takes longitude before latitude.
	 */
	private void onReport(double lat, double lon) {
		// 上报坐标
		if (ACache.get(getActivity()) != null) {
			String isReport = ACache.get(getActivity()).getAsString(
					"location_report");
			String currLat = ACache.get(getActivity()).getAsString(
					"current_latitude");
			String currLon = ACache.get(getActivity()).getAsString(
					"current_longitude");

			if (TextUtils.isEmpty(isReport)
					&& !String.valueOf(lat).equals(currLat)
					&& !String.valueOf(lon).equals(currLon)) {
				String url = String.format(GKApi.APP_REPORT, mSeq++, lon, lat);
				Log.e(TAG, "report-->" + url);
				GKHttpApi.getInstance().get(getActivity(), url, "APP_REPORT",
						false, null);

				ACache.get(getActivity()).put("location_report", "true", 300);
			}
		}
	}

	public void updateCurrentLocation(double latitude, double longitude) {
		// The fields are set before the cache writes so they stay current even without an
		// activity. The old marker is removed so the map does not collect a marker for every fix.
		mCurrentLatitude = latitude;
		mCurrentLongitude = longitude;
		if (getActivity() != null) {
			ACache cache = ACache.get(getActivity());
			if (cache != null) {
				cache.put("current_latitude", "" + latitude);
				cache.put("current_longitude", "" + longitude);
			}
		}
		if (mCurrentLocationMarker != null) {
			mCurrentLocationMarker.remove(); // 删除上一次定位的点
		}
		MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(latitude, longitude));
		// Anchoring at 0.5, 0.5 centers the icon on the coordinate, unlike the store markers,
		// which anchor near their bottom.
		options.anchor(0.5f, 0.5f);
		options.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mine_marker));
		mCurrentLocationMarker = mTencentMap.addMarker(options);
	}

	public void obtainStoreListDatas(double latitude, double longitude,
			final String city) {
		// 清除之前的缓存的经纬度和信息
		ACache.get(getActivity()).remove("store_latitude");
		ACache.get(getActivity()).remove("store_longitude");
		ACache.get(getActivity()).remove("store_info");

		// 移动到中心点
		mTencentMap.animateTo(new LatLng(latitude, longitude));
		final double lat = latitude, lon = longitude;
		// The URL takes longitude, then latitude, then the camera listener's max distance as its
		// third value.
		String url = String.format(GKApi.GET_STORE_LIST, longitude, latitude,
				mCameraListener.getMaxDistance());
		GKHttpApi.getInstance().get(getActivity(), url, "obtainStoreListDatas",
				new OnJsonHttpCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						// Runs before the guard below, so even a discarded response disables the
						// camera listener until the next touch re-enables it.
						mCameraListener.setEnable(false);
						// Responses that arrive after the fragment has left its activity are
						// dropped, since the code below needs getActivity().
						if (response == null || getActivity() == null
								|| getActivity().isFinishing() || !isAdded()) {
							return;
						}
						JSONArray stores = response.optJSONArray("results");
						// The position and response are cached even when results are empty.
						// An empty list clears the markers of the previous area.
						if (stores != null) {
							// 显示覆盖物
							addCustomMarkerAndInfoWindow(stores);
						}
						// 记录当前位置
						ACache.get(getActivity()).put("store_latitude",
								"" + lat);
						ACache.get(getActivity()).put("store_longitude",
								"" + lon);
						ACache.get(getActivity()).put("store_info",
								response.toString());
					}

					@Override
					public void onFailure(VolleyError error,
							boolean isTokenExpired) {
						Log.e("tbp", "store datas error:" + error);
					}
				});
	}

	/**
	 * Shows the too-many-stores dialog at most once. It appears only while the fragment is
	 * visible, show_tips is still true and there are 15 or more stores, and it then stores false.
	 * Fourteen stores show nothing.
	 */
	protected void showTips(int store) {
		// 如果是隐藏状态，就直接return
		if (isHidden()) {
			return;
		}
		boolean showDialog = GKPreferences.getBoolean("show_tips", true);
		Log.i("showTips", showDialog + "|store num:" + store);
		// 门店数量达到15个时提示
		if (showDialog && store >= 15) {
			SweetAlertDialog sd = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
			sd.setTitleRes(R.string.dialog_store_title);
			sd.setContentRes(R.string.dialog_store_content_too_many);
			sd.setConfirmRes(R.string.dialog_ok);
			sd.show();
			GKPreferences.putBoolean("show_tips", false);
		}
	}

	/**
	 * 对门店的经纬度信息，来进行筛选重复的同样的lat和lng，来进行品牌的分组合并
	 */
	private Map<LatLng, List<JSONObject>> doStoreSort(final JSONArray stores) {
		// compare returns 0 only for equal LatLng values; otherwise the larger latitude sorts
		// first, so iteration runs from the highest latitude down.
		Map<LatLng, List<JSONObject>> vector = new TreeMap<>(
				new Comparator<LatLng>() {
					@Override
					public int compare(LatLng lhs, LatLng rhs) {
						if (lhs.equals(rhs)) {
							return 0;
						}
						return lhs.getLatitude() - rhs.getLatitude() > 0 ? -1
								: 1;
					}
				});

		List<JSONObject> storeInputs = new ArrayList<JSONObject>();
		for (int i = 0; i < stores.length(); i++) {
			JSONObject objTemp = stores.optJSONObject(i);
			storeInputs.add(objTemp);
		}

		// Each store joins the first group whose key is within 0.0001 degrees in both latitude and
		// longitude; otherwise it starts a group keyed by its own position. Stores at (31.23000,
		// 121.47000) and (31.23005, 121.47008) share one key, while one at latitude 31.23020 gets
		// its own.
		for (int i = 0; i < storeInputs.size(); i++) {
			JSONObject obj = storeInputs.get(i);
			LatLng latlng = new LatLng(obj.optDouble("lat"), obj
					.optDouble("lng"));
			boolean flag = true;
			for (Iterator<Map.Entry<LatLng, List<JSONObject>>> ir = vector
					.entrySet().iterator(); ir.hasNext();) {
				Map.Entry<LatLng, List<JSONObject>> element = ir.next();
				LatLng key = element.getKey();
				if (Math.abs(key.getLatitude() - latlng.getLatitude()) < 0.0001
						&& Math.abs(key.getLongitude() - latlng.getLongitude()) < 0.0001) {
					List<JSONObject> objects = element.getValue();
					objects.add(obj);
					flag = false;
					break;
				}
			}
			if (flag) {
				List<JSONObject> value = new ArrayList<>();
				value.add(obj);
				vector.put(latlng, value);
			}
		}
		return vector;
	}

	/**
	 * 根据获取的结果，对覆盖物进行设置
	 */
	private void addCustomMarkerAndInfoWindow(final JSONArray stores) {
		// 首先清空
		mMapInfoWindowAdapter.removeAll();
		// Clearing every overlay also removes the user's position marker, which is redrawn at the
		// end of this method.
		mMapView.getMap().clearAllOverlays();
		
		Map<LatLng, List<JSONObject>> vector = doStoreSort(stores);
		for (Iterator<Map.Entry<LatLng, List<JSONObject>>> ir = vector
				.entrySet().iterator(); ir.hasNext();) {
			Map.Entry<LatLng, List<JSONObject>> element = ir.next();
			LatLng latLng = element.getKey();
			List<JSONObject> infos = element.getValue();
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(latLng.getLatitude(), latLng
					.getLongitude()));
			options.anchor(0.5f, 0.9f);
			String nail;
			// A group of several stores shows a count title and a fixed drawable icon. A single
			// store uses its brand's nail URL, and a null URL falls back to ic_default_marker
			// through mMarkerOptions.
			if (infos.size() > 1) {
				options.title(getString(R.string.store_brand_count, infos.size()));
				nail = "drawable://2130837986";
			} else {
				JSONObject brand = infos.get(0).optJSONObject("brand");
				nail = brand != null ? brand.optString("nail") : null;
			}
			// 设置自定义的图标
			View markView = View.inflate(getActivity(),
					R.layout.layout_map_mark_icon, null);
			// Each marker gets its own inflated view. ImageLoader fills the icon asynchronously,
			// with the memory and disk caching set in prepareTencentMap.
			ImageView markIcon = (ImageView) markView
					.findViewById(R.id.map_icon);
			ImageLoader.getInstance().displayImage(nail, markIcon,
					mMarkerOptions);
			options.markerView(markView);
			Marker marker = mTencentMap.addMarker(options);
			marker.setInfoWindowShowAnimation(R.anim.no_anim);
			marker.setInfoWindowHideAnimation(R.anim.no_anim);

            // 按照更新时间来进行降序排列
            Collections.sort(infos, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    // Sorts in place the same list that is then registered with the adapter. The
                    // last_update_time strings are compared lexicographically and negated, so the
                    // larger string comes first; a missing value on the left side counts as an
                    // empty string.
                    return -lhs.optString("last_update_time", "")
                            .compareTo(rhs.optString("last_update_time"));
                }
            });
			mMapInfoWindowAdapter.addMarker(marker, infos);
			// 先保存，再显示信息窗
			marker.showInfoWindow();
		}
		// Zero coordinates mean no fix yet, so the position marker is redrawn only after a real
		// location.
		if (mCurrentLatitude !=0 && mCurrentLongitude!=0) {
			// 更新一次当前位置
            updateCurrentLocation(mCurrentLatitude, mCurrentLongitude);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// The map view receives each lifecycle call the fragment receives.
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
		// Pending requests tagged TAG are cancelled, then the shared camera listener lets go of
		// this map view, the map is destroyed and location updates stop.
		GKHttpApi.getInstance().cancelAll(TAG);
		mCameraListener.release(mMapView);
		mMapView.onDestroy();
		stopTencentLocation();
	}

	@Override
	public void onClick(View v) {
		// Re-centering goes through the host: the hot city matching the cached tencent_id gets the
		// last fix's coordinates and is passed on. Nothing happens without a match or a host.
		if (v == mMineLocBtn) {
			// 返回到定位的位置
			String cityCode = ACache.get(getActivity()).getAsString(
					"tencent_id");
			// 查找对应的热门城市
			SelectItem curCity = GKUtils.findHotCity(cityCode);
			if (curCity != null && mLocationListener != null) {
				// 替换为当前的位置
				curCity.setLatitude(mCurrentLatitude);
				curCity.setLongitude(mCurrentLongitude);
				mLocationListener.onLocationChanged(curCity);
			}
		} else if (v == mLotteryText) {
			// 跳转到抽奖页面
			Intent intent = new Intent(getActivity(), GKLotteryPager.class);
			intent.putExtra("IS_POSTER", false);
			startActivity(intent);
		} else if (v == mAdImage) {
			// Reads the same cached ad_show_data as loadAdInfo and records the click. It then
			// opens ad_jump_url with ?ad_id= and the id appended, so id 7 gives ...?ad_id=7.
			JSONObject obj = ACache.get(getActivity()).getAsJSONObject(
					"ad_show_data");
			if (obj != null) {
				// 上传点击数量
				GKStatistic.notifyAD(obj.optString("id"), Constants.AD.TYPE_MAP_BUTTON);
				Intent intent = new Intent(getActivity(),
						GKAdPosterDetailPager.class);
				intent.putExtra("param_ad_poster_pager",
						obj.optString("ad_jump_url") + "?ad_id="
								+ obj.optString("id"));
				startActivity(intent);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities that do not implement the interface leave mLocationListener null.
		if (activity instanceof OnLocationChangedListener) {
			mLocationListener = (OnLocationChangedListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mLocationListener = null;
	}

	/**
	 * Runs on each AdInfoEvent. With no cached ad the button is hidden; otherwise the small image
	 * loads, and the poster page opens unless ad_is_day_show is already true. The flag is set
	 * after launching so later events do not reopen the poster.
	 */
	private void loadAdInfo() {
		JSONObject obj = ACache.get(getActivity()).getAsJSONObject(
				"ad_show_data");
		if (obj == null) {
			mAdImage.setVisibility(View.GONE);
		} else {
			mAdImage.setVisibility(View.VISIBLE);
			// 载入广告小图
			ImageLoader.getInstance().displayImage(
					obj.optString("ad_image_small"), mAdImage, mImageOptions);

			// 判断是否可以显示海报图片
			boolean isDayShow = GKDayPreferences.getBoolean(
					"ad_is_day_show", false);
			if (!isDayShow) {
				// 显示海报图
				Intent intent = new Intent(getActivity(),
						GKAdPosterPager.class);
				intent.putExtra("param_ad_id", obj.optString("id"));
				intent.putExtra("param_ad_poster_url",
						obj.optString("ad_image_poster"));
				intent.putExtra("param_ad_target_url",
						obj.optString("ad_jump_url") + "?ad_id="
								+ obj.optString("id"));
				startActivity(intent);
				GKDayPreferences.putBoolean("ad_is_day_show", true);
			}
		}
	}
}
