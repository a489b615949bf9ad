/*
 * Shows one store on a Tencent map, using a JSON string passed in the "store_info" intent extra.
 * onCreate parses that extra into mStoreInfo before calling initViews. initViews sets up the map
 * and fills the name and address labels from the nested "store" object. It then places a marker at
 * the user's cached position and a store marker with an open info window. The store marker's icon
 * is the brand's "nail" image, loaded into an inflated view. Tapping the store name or pressing
 * back closes the screen with the same exit animation.
 */
package com.prirotia.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.adapter.MapInfoWindowAdapter;
import com.prirotia.app.BaseActivity;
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

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GKStoreMapPager extends BaseActivity implements View.OnClickListener {

    private MapView mMapView;
    private TencentMap mTencentMap;

    private MapInfoWindowAdapter mMapInfoWindowAdapter;

    private ImageView mCenterLocBtn;

    private Marker mCurrentLocationMarker;

    private TextView mStoreName, mStoreAddress;

    private DisplayImageOptions mMarkerOptions;

    /*活动动过来的门店信息*/
    private JSONObject mStoreInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_store_map_pager);
        // If the extra is missing, empty or not valid JSON, mStoreInfo stays null. Every later
        // reader checks for null, so the map then shows no store marker and the labels keep their
        // layout text.
        String storeInfo = getIntent().getStringExtra("store_info");
        if (!TextUtils.isEmpty(storeInfo)) {
            try {
                mStoreInfo = new JSONObject(storeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This must run after parsing, because initViews reads mStoreInfo for the labels and
        // markers.
        initViews();
    }

    private void initViews() {
        // These options are reused when the store marker icon is loaded, with ic_default_marker
        // passed as the builder's default image.
        mMarkerOptions = ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_default_marker).build();
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.getUiSettings().setScaleControlsEnabled(false);
        mMapView.getUiSettings().setLogoPosition(1);
        mTencentMap = mMapView.getMap();
        mTencentMap.setSatelliteEnabled(false);
        // 缩放到合适级别
        mTencentMap.zoomToSpan(0.2d, 0.2d);
        // 文字窗口控制
        mMapInfoWindowAdapter = new MapInfoWindowAdapter(this, null, false);
        mTencentMap.setInfoWindowAdapter(mMapInfoWindowAdapter);
        // 标注点击监听
        mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        mCenterLocBtn = (ImageView) findViewById(R.id.map_loc_mine_btn);
        mStoreName = (TextView) findViewById(R.id.store_name);
        mStoreAddress = (TextView) findViewById(R.id.store_address);

        mStoreName.setOnClickListener(this);
        mCenterLocBtn.setOnClickListener(this);
        // The button is hidden here, but its onClick branch still recenters on the store if the
        // view is shown.
        mCenterLocBtn.setVisibility(View.GONE);

        if (mStoreInfo != null) {
            JSONObject storeObj = mStoreInfo.optJSONObject("store");
            if (storeObj != null) {
                mStoreName.setText(storeObj.optString("name"));
                mStoreAddress.setText(storeObj.optString("address"));
            }
        }

        // The user marker is added first and the store marker second, and the store step also
        // animates the camera to the store.
        addMineLocationMarker();
        addMarkerAndInfoWindow();
    }

    private void addMineLocationMarker() {
        // Removing the previous marker keeps at most one self-location marker if this method runs
        // again.
        if (mCurrentLocationMarker != null) {
            mCurrentLocationMarker.remove();
        }
        String latitude = null;
        String longitude = null;
        ACache aCache = ACache.get(this);
        // The coordinates are cached as strings. If either one is absent, no marker is added, and
        // parseDouble throws on a cached value that is not numeric.
        if (aCache != null) {
            latitude = ACache.get(this).getAsString("current_latitude");
            longitude = ACache.get(this).getAsString("current_longitude");
        }
        if (latitude != null && longitude != null) {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(lat, lng));
            markerOption.draggable(true);
            // An anchor of 0.5, 0.5 centers the icon on the user's position.
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mine_marker));
            mCurrentLocationMarker = mTencentMap.addMarker(markerOption);
        }
    }

    private void addMarkerAndInfoWindow() {
        if (mStoreInfo != null) {
            JSONObject storeObj = mStoreInfo.optJSONObject("store");
            if (storeObj != null) {
                // optDouble returns NaN when the key is missing or not numeric, and NaN then flows
                // into the LatLng and the camera move.
                double latitude = storeObj.optDouble("lat");
                double longitude = storeObj.optDouble("lng");
                String nail = null;
                JSONObject brandObj = mStoreInfo.optJSONObject("brand");
                if (brandObj != null) {
                    // nail stays null when there is no "brand" object.
                    nail = brandObj.optString("nail");
                }

                //标记点
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(latitude, longitude));
                markerOption.title(null);
                // An anchor of 0.5, 0.9 puts the point near the bottom of the icon, so the icon's
                // tip sits on the location.
                markerOption.anchor(0.5f, 0.9f);

                View v = View.inflate(this, R.layout.layout_map_mark_icon, null);
                ImageView iconView = (ImageView) v.findViewById(R.id.map_icon);
                // The image loads asynchronously into iconView, while the view is handed to the
                // marker right away.
                ImageLoader.getInstance().displayImage(nail, iconView, mMarkerOptions);

                markerOption.markerView(v);

                Marker marker = mTencentMap.addMarker(markerOption);
                marker.setInfoWindowShowAnimation(R.anim.no_anim);
                marker.setInfoWindowHideAnimation(R.anim.no_anim);
                // The adapter gets this marker along with a one-element list holding the whole
                // store info. showInfoWindow then opens the window at once, and the no_anim
                // resources apply to showing and hiding it.
                mMapInfoWindowAdapter.addMarker(marker, Arrays.asList(mStoreInfo));
                marker.showInfoWindow();

                mTencentMap.animateTo(new LatLng(latitude, longitude));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Calling finish before overridePendingTransition sets the exit animation, and
        // onBackPressed uses the same pair.
        if (v == mStoreName) {
            finish();
            overridePendingTransition(R.anim.zoom_full_in, R.anim.translate_right_out);
        } else if (v == mCenterLocBtn) {
            if (mStoreInfo != null) {
                JSONObject storeObj = mStoreInfo.optJSONObject("store");
                if (storeObj != null) {
                    double latitude = storeObj.optDouble("lat");
                    double longitude = storeObj.optDouble("lng");
                    mTencentMap.animateTo(new LatLng(latitude, longitude));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.zoom_full_in, R.anim.translate_right_out);
    }
}
