/*
 * Manages a map inside an IMapPagerView: it sets the gestures, decides after camera moves whether
 * the pager should reload data, draws the user's own position, and keeps the data markers with
 * their JSON items. The pager calls updateCurProjection on each camera change. That call refreshes
 * the cached projection, zoom and center, then calls checkMineLocation. A finished user move asks
 * for data by zoom or by pan, at most once per two seconds. Programmatic moves (gotoMine,
 * gotoRect, gotoLocation, showMarker) switch the map into auto mode, so the camera update that
 * finishes them only records a new baseline. Markers are kept in two maps, location to marker and
 * marker to items, which every add and remove updates together.
 */
package com.prirotia.ui.map;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.view.ColorUtil;
import com.prirotia.R;
import com.prirotia.utils.GKImageLoader;
import com.prirotia.utils.ImageUtils;
import com.hyphenate.easeui.utils.GKPreferences;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapHelper {
    /**
     * LOAD_CHECK is the Handler message that runs a delayed load check. LOAD_DURATION is the
     * minimum gap in milliseconds between two immediate loads.
     */
    private final static int LOAD_CHECK = 1;
    private final static int LOAD_DURATION = 2000;
    // 移动动画间隔
    public static final int MOVE_DURATION = 1500;
    // 标记show duration
    public static final int SHOW_DURATION = 300;
    // 标记显示动画
    public static final int MARKER_DURATION = 1500;
    // 扩散效果间隔
    public static final int RIPPLE_DURATION = 2000;
    public static final int MINE_COLOR = Color.parseColor("#649ADA");
    // 自己位置标记半径像素距离
    private static final int RIPPLE_RADIUS = (int) PixelUtil.toPixelFromDIP(80);
    /**
     * Target pixel size passed to the image loader for a data marker's brand card.
     */
    private static final int BRAND_WIDTH = (int) PixelUtil.toPixelFromDIP(88);
    private static final int BRAND_HEIGHT = (int) PixelUtil.toPixelFromDIP(94);
    public static final int MINE_BORDER = (int) PixelUtil.toPixelFromDIP(6);
    /**
     * Static, so the time of the last finished camera move is shared by every MapHelper instance.
     */
    private static long loadTimestamp = 0;
    private IMapPagerView mMapPager;
    private Marker mMineMarker;
    /**
     * The user's last known position, or null until LocationInfo has one; null hides the
     * own-position marker.
     */
    private LatLng mMineLocation;
    // 投影,控制画布和地图模型的坐标系转化
    private Projection mCurProjection;
    private ValueAnimator mMineAnimator;
    private Circle mMineCircle;
    /**
     * Center and zoom of the camera right now, as set by updateCurProjection.
     */
    private LatLng mCurCenter;
    /**
     * Center and zoom recorded at the last load check; the change checks compare against them.
     */
    private LatLng mLastCenter;
    private float mCurZoomLevel;
    private float mLastZoomLevel;
    private float mMineRadius;
    /**
     * Minimum pan on either screen axis, in pixels (100dp), before a move counts as a center
     * change.
     */
    private final static int VALID_OFFSET = (int) PixelUtil.toPixelFromDIP(100);

    /**
     * The marker the user last selected, or null when none is shown.
     */
    private Marker mLastMarker;
    public static int MINE_SIZE = (int) PixelUtil.toPixelFromDIP(56);

    // 其它标记
    private Map<LatLng, Marker> mMarkerMap;
    /**
     * Items behind each marker; a list with more than one entry is drawn as a cluster icon and
     * opens the brand popup.
     */
    private Map<Marker, List<JSONObject>> mMarkerData;

    /**
     * Whether the own position was inside the visible region at the last check, so that
     * showMineLocation fires only on a change.
     */
    private boolean isLastInside = false;
    /**
     * True while a programmatic camera move is in progress, with scrolling disabled. It starts
     * true, so the first finished camera update only records the baseline.
     */
    private boolean isAutoMap = true;
    /**
     * Runs a load check that updateCurProjection has postponed. It is bound to the looper of the
     * thread that creates this helper.
     */
    private Handler mInnerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_CHECK) {
                checkLoadIfNeed();
            }
        }
    };

    /**
     * Needs a pager with a map, because init and every later call go through mMapPager.getMap().
     */
    public MapHelper(IMapPagerView mapPager) {
        if (mapPager == null || mapPager.getMap() == null) {
            throw new IllegalArgumentException("map can't be null");
        }
        mMarkerMap = new HashMap<>();
        mMarkerData = new HashMap<>();
        mMapPager = mapPager;
        init();
    }

    /**
     * Reads the cached location, which may not exist yet, and takes the starting projection and
     * zoom so that the first checks have values.
     */
    private void init() {
        configMap();
        LocationInfo info = LocationInfo.getLocationInfo();
        if (info != null) {
            mMineLocation = new LatLng(info.lat, info.lng);
        }
        mCurProjection = mMapPager.getMap().getProjection();
        mCurZoomLevel = mMapPager.getMap().getCameraPosition().zoom;
    }

    private void configMap() {
        UiSettings uiSettings = mMapPager.getMap().getUiSettings();
        // 不显示指南针
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        // 不显示缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        // 不可以倾斜
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.showScaleView(false);
        // 可以双指缩放图片
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setScaleViewPosition(5);
    }

    /**
     * Allowing user scrolling and being in auto mode are always opposites; the programmatic goto
     * methods pass false here.
     */
    private void setMapCanMove(boolean isMoveEnable) {
        isAutoMap = !isMoveEnable;
        mMapPager.getMap().getUiSettings().setScrollGesturesEnabled(isMoveEnable);
    }

    /**
     * Call this on every camera change, with isFinished true once the move ends. The cached
     * projection, zoom and center are updated on every call.
     */
    public synchronized void updateCurProjection(boolean isFinished) {
        mCurProjection = mMapPager.getMap().getProjection();
        CameraPosition cameraPosition = mMapPager.getMap().getCameraPosition();
        mCurZoomLevel = cameraPosition.zoom;
        mCurCenter = cameraPosition.target;
        if (isFinished) {
            // If the zoom is below 10, the camera is sent back and this call stops here. The load
            // and checkMineLocation are skipped for this update.
            if (isZoomLimit()) return;
            long current = System.currentTimeMillis();
            if (!isAutoMap) {
                // A user move that ends two seconds or more after the last one loads at once.
                // Sooner moves replace any pending check with one delayed by two seconds, so a
                // burst of moves yields one load.
                if (current - loadTimestamp >= LOAD_DURATION) {
                    mInnerHandler.removeMessages(LOAD_CHECK);
                    checkLoadIfNeed();
                } else {
                    mInnerHandler.removeMessages(LOAD_CHECK);
                    mInnerHandler.sendEmptyMessageDelayed(LOAD_CHECK, LOAD_DURATION);
                }
            } else {
                // A programmatic move only records its end point as the new baseline and loads
                // nothing.
                resetLocationInfo();
            }
            // Any finished move turns scrolling back on and leaves auto mode.
            setMapCanMove(true);
            loadTimestamp = current;
        }
        checkMineLocation();
    }

    /**
     * A zoom change takes priority over a pan. For example, zoom 12.0 to 12.6 loads as
     * DATA_TYPE_ZOOM even if the center also moved.
     */
    private void checkLoadIfNeed() {
        if (isZoomChanged()) {
            mMapPager.loadData(mCurCenter, MapFilter.DATA_TYPE_ZOOM);
        } else if (isCenterChanged()) {
            mMapPager.loadData(mCurCenter, MapFilter.DATA_TYPE_MOVE);
        }
        // The baseline is reset whether or not a load happened. Several pans under 100dp each
        // therefore never trigger a load.
        resetLocationInfo();
    }

    private void resetLocationInfo() {
        mLastCenter = mCurCenter;
        mLastZoomLevel = mCurZoomLevel;
    }

    //如果缩放等级小于10，不允许缩小地图
    private synchronized boolean isZoomLimit() {
        boolean limited = false;
        // Clamps the cached zoom to 10 and animates the camera back to the same target at zoom 10.
        if (mCurZoomLevel < 10) {
            mCurZoomLevel = 10;
            CameraPosition oldCameraPosition = mMapPager.getMap().getCameraPosition();
            mMapPager.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(oldCameraPosition.target, 10));
            limited = true;
        }
        return limited;
    }

    private synchronized boolean isZoomChanged() {
        // Only a difference larger than half a level counts: 12.0 to 12.4 does not, 12.0 to 12.6
        // does.
        return Math.abs(mLastZoomLevel - mCurZoomLevel) > 0.5;
    }

    //中心点变化
    public synchronized boolean isCenterChanged() {
        // Both centers are projected with the current projection, so the offset is measured in
        // today's screen pixels.
        Point p1 = mCurProjection.toScreenLocation(mCurCenter);
        Point p2 = mCurProjection.toScreenLocation(mLastCenter);
        return Math.abs(p1.x - p2.x) > VALID_OFFSET || Math.abs(p1.y - p2.y) > VALID_OFFSET;
    }

    /**
     * Gives the screen direction from the pager's current point to the off-screen own position, in
     * degrees counter-clockwise from the right. The y difference is reversed because screen y
     * grows downward. Own position to the right gives 0; own position above gives 90.
     */
    private int getMineDegree() {
        Point mine = mCurProjection.toScreenLocation(mMineLocation);
        Point loc = mMapPager.getCurPoint();
        int degree = (int) Math.toDegrees(Math.atan2(loc.y - mine.y, mine.x - loc.x));
        // Maps atan2's range of -180 to 180 onto 0 to 359. For example, -90 (below) becomes 270.
        degree = (degree + 360) % 360;
        return degree;
    }

    // 上来个人位置可能还未获取到
    public void reloadUserIcon() {
        // Unlike checkMineLocation, this redraws the marker only if one already exists, and it
        // always calls showMineLocation even when nothing changed.
        if (mMineLocation == null) {
            clearMineLocation();
            mMapPager.hideMineLocation();
        } else {
            boolean isInside = mCurProjection.getVisibleRegion().latLngBounds.contains(mMineLocation);
            if (isInside && mMineMarker != null) {
                updateMineCurLocation();
            }
            mMapPager.showMineLocation(isInside);
        }
    }

    /**
     * When the own position is visible, the marker is created if missing. When it is off screen,
     * the pager gets a direction angle and any marker and ripple are removed.
     */
    public synchronized void checkMineLocation() {
        if (mMineLocation == null) {
            clearMineLocation();
            mMapPager.hideMineLocation();
        } else {
            boolean isInside = mCurProjection.getVisibleRegion().latLngBounds.contains(mMineLocation);
            if (isInside) {
                if (mMineMarker == null) {
                    updateMineCurLocation();
                } else {
                    // The circle radius is in meters derived from the current meters per pixel, so
                    // it is recomputed when the zoom moved by more than half a level.
                    if (isZoomChanged()) {
                        updateMineCircle();
                    }
                }
            } else {
                mMapPager.updateLocationDirection(getMineDegree());
                // 之前为内部，则清除内部元素
                if (mMineMarker != null) {
                    clearMineLocation();
                }
            }
            if (isInside != isLastInside) {
                mMapPager.showMineLocation(isInside);
                isLastInside = isInside;
            }
        }
    }

    void clearMineLocation() {
        if (mMineMarker != null) {
            mMineMarker.remove();
            mMineMarker = null;
        }
        if (mMineCircle != null) {
            mMineCircle.remove();
            mMineCircle = null;
        }
        // The ripple stops with its circle; updateMineCircle starts a new one with the next circle.
        if (mMineAnimator != null) {
            mMineAnimator.cancel();
            mMineAnimator = null;
        }
    }

    /**
     * Re-reads the location and rebuilds the marker. A placeholder icon is shown until the avatar
     * loads, then the avatar is cut into a circle with a colored border.
     */
    public synchronized void updateMineCurLocation() {
        LocationInfo info = LocationInfo.getLocationInfo();
        if (info != null) {
            mMineLocation = new LatLng(info.lat, info.lng);
            clearMineLocation();
            // Anchored at its center, with the lowest z-index, so data markers draw above it.
            MarkerOptions option = new MarkerOptions(mMineLocation)
                    .infoWindowEnable(false)
                    .anchor(0.5f, 0.5f)
                    .zIndex(Integer.MIN_VALUE)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_marker_empty));
            mMineMarker = mMapPager.getMap().addMarker(option);
            String icon = GKPreferences.getString("icon");
            if (TextUtils.isEmpty(icon)) {
                icon = "drawable://2130837962";
            }
            // The image loads asynchronously. The callback checks mMineMarker because
            // clearMineLocation may have run before the image arrived.
            GKImageLoader.load(icon, new GKImageLoader.OnImageLoadListener() {
                @Override
                public void onResult(Bitmap bm) {
                    Bitmap result = ImageUtils.circle(bm, MINE_SIZE, MINE_SIZE, MINE_BORDER, MINE_COLOR);
                    if (result != null && mMineMarker != null) {
                        mMineMarker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
                        if (mMineCircle == null) {
                            mMineCircle = mMapPager.getMap().addCircle(new CircleOptions()
                                    .center(mMineLocation)
                                    .radius(0)
                                    .zIndex(Integer.MIN_VALUE)
                                    .fillColor(MINE_COLOR)
                                    .strokeColor(Color.TRANSPARENT)
                                    .strokeWidth(0));
                        }
                        updateMineCircle();
                    }
                }
            });
        }
    }

    private synchronized void updateMineCircle() {
        if (mMineCircle != null) {
            // The ripple's full radius in meters is the fixed pixel radius times the meters per
            // pixel at this latitude. For example, 160 px at 2 m/px gives 320 m.
            double meters = mCurProjection.metersPerPixel(mMineLocation.latitude);
            mMineRadius = (float) (RIPPLE_RADIUS * meters);
            // The animator is created once per circle and repeats until clearMineLocation; later
            // calls only change mMineRadius, which each frame reads.
            if (mMineAnimator == null) {
                mMineAnimator = ValueAnimator.ofFloat(0, 0.9f);
                mMineAnimator.setDuration(RIPPLE_DURATION);
                mMineAnimator.setInterpolator(new DecelerateInterpolator());
                mMineAnimator.setRepeatMode(ValueAnimator.RESTART);
                mMineAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mMineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (float) animator.getAnimatedValue();
                        if (mMineCircle != null) {
                            // As the value runs from 0 to 0.9, the radius grows from 0.3 to 1.2
                            // times mMineRadius and the alpha fades from 255 to 25.
                            mMineCircle.setFillColor(ColorUtil.multiplyColorAlpha(MINE_COLOR, (int) (255 * (1 - value))));
                            mMineCircle.setRadius((0.3f + value) * mMineRadius);
                        }
                    }
                });
                mMineAnimator.start();
            }
        }
    }

    /**
     * Clears any selection, enters auto mode and tells the pager the city. Initial data is loaded
     * only for cities that LocationInfo marks as hot.
     */
    public void gotoMine() {
        LocationInfo info = LocationInfo.getLocationInfo();
        if (info != null) {
            resetMarker();
            setMapCanMove(false);
            mMapPager.changeCityInfo(info.id, info.name, info.lat, info.lng);
            // 热点城市加载
            if (LocationInfo.isHotCity(info.id))
                mMapPager.loadData(new LatLng(info.lat, info.lng), MapFilter.DATA_TYPE_INIT);
        }
    }

    public LatLng getMineLocation() {
        return mMineLocation;
    }

    /**
     * Left and right are longitudes, top and bottom are latitudes. The two corners define the
     * bounds, which are fitted with no padding.
     */
    public void gotoRect(double left, double top, double right, double bottom) {
        setMapCanMove(false);
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(top, left))
                .include(new LatLng(bottom, right))
                .build();
        CameraUpdate position = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        mMapPager.getMap().animateCamera(position, MOVE_DURATION, null);
    }

    // 移动到指定点
    public void gotoLocation(LatLng location) {
        setMapCanMove(false);
        // Keeps the current zoom and resets bearing and tilt to 0.
        CameraUpdate position = CameraUpdateFactory.newCameraPosition(new CameraPosition(location, mCurZoomLevel, 0, 0));
        mMapPager.getMap().animateCamera(position, SHOW_DURATION, null);
    }

    // 清除标记
    public synchronized void clearMarker() {
        // Removes each marker from the map; both lookup maps are then emptied together.
        for (Marker key : mMarkerData.keySet()) {
            key.remove();
        }
        mMarkerData.clear();
        mMarkerMap.clear();
    }

    /**
     * Removes every marker whose location is not in items, comparing with LatLng equality.
     */
    public synchronized void clearMarkerNotInSet(List<LatLng> items) {
        Iterator<LatLng> iterator = mMarkerMap.keySet().iterator();
        while (iterator.hasNext()) {
            LatLng loc = iterator.next();
            if (!items.contains(loc)) {
                Marker marker = mMarkerMap.get(loc);
                if (marker != null) {
                    mMarkerData.remove(marker);
                    marker.remove();
                }
                // Removes through the iterator so the loop over the map's keys stays valid.
                iterator.remove();
            }
        }
    }

    /**
     * Returns the existing marker when its cached items match the new ones. If they differ it
     * removes the marker and returns null, so the caller adds a fresh one; null also means no
     * marker is at loc.
     */
    public synchronized Marker removeOrCheckMarker(LatLng loc, List<JSONObject> items) {
        Marker marker = mMarkerMap.get(loc);
        if (marker == null) {
            return null;
        } else {
            List<JSONObject> caches = mMarkerData.get(marker);
            if (!isEquals(caches, items)) {
                removeMaker(loc);
                return null;
            } else {
                return marker;
            }
        }
    }

    /**
     * Removes the marker at loc from both maps and from the map view.
     */
    public synchronized void removeMaker(LatLng loc) {
        Marker marker = mMarkerMap.get(loc);
        mMarkerData.remove(marker);
        mMarkerMap.remove(loc);
        marker.remove();
    }

    /**
     * Returns null for a null or empty list. The marker first shows a placeholder, then the
     * cluster image or the first item's brand card once it loads, scaling in from zero over
     * MARKER_DURATION.
     */
    public synchronized Marker addMarker(LatLng location, final List<JSONObject> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        JSONObject target = items.get(0);
        // Anchored at bottom-center, so the image's lower edge sits on the location.
        MarkerOptions options = new MarkerOptions(location)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_marker_empty))
                .infoWindowEnable(false)
                .anchor(0.5f, 1f);
        final Marker marker = mMapPager.getMap().addMarker(options);
        mMarkerMap.put(location, marker);
        mMarkerData.put(marker, items);
        String url;
        // Several items at one location share a single cluster image; a single item shows
        // brand_info.brand_card_220.
        if (items.size() > 1) {
            url = "drawable://2130837939";
        } else {
            url = target.optJSONObject("brand_info").optString("brand_card_220");
        }
        GKImageLoader.load(url, BRAND_WIDTH, BRAND_HEIGHT, new GKImageLoader.OnImageLoadListener() {

            @Override
            public void onResult(Bitmap bm) {
                if (bm != null && marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bm));
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1);
                    anim.setDuration(MARKER_DURATION);
                    anim.setInterpolator(new DecelerateInterpolator(2));
                    marker.setAnimation(anim);
                    marker.startAnimation();
                }
            }
        });
        return marker;
    }

    public static void showProjectionRegion(Projection projection) {
    }

    /**
     * Half the visible width in degrees of longitude, measured along the near (bottom) edge. For
     * example, 116.0 to 116.4 gives 0.2.
     */
    public double getMaxRadius() {
        VisibleRegion region = mCurProjection.getVisibleRegion();
        return (region.nearRight.longitude - region.nearLeft.longitude) / 2;
    }

    public float getCurZoomLevel() {
        return mCurZoomLevel;
    }

    public boolean isAutoMap() {
        return isAutoMap;
    }

    /**
     * Selects a marker, scrolls the map, and opens the pager's info view for its items.
     */
    public synchronized void showMarker(Marker marker) {
        // Tapping the marker that is already selected does nothing.
        if (marker.equals(mLastMarker)) {
            return;
        }
        // Every other data marker is hidden with alpha 0, and only the tapped one stays visible.
        for (Marker temp : mMarkerData.keySet()) {
            if (temp != null) {
                setMarkerState(temp, temp.equals(marker));
            }
        }
        mLastMarker = marker;

        LatLng loc = marker.getPosition();
        // The new center is 320 pixels below the marker on screen, so after the move the marker
        // sits 320 pixels above the center.
        Point point = mCurProjection.toScreenLocation(loc);
        point.offset(0, 320);
        LatLng centerLoc = mCurProjection.fromScreenLocation(point);
        gotoLocation(centerLoc);

        // A marker with no stored items, such as the own-position marker, gets the scroll but no
        // popup.
        List<JSONObject> items = mMarkerData.get(marker);
        if (items == null || items.size() <= 0) {
            return;
        }
        if (items.size() > 1) {
            mMapPager.showMapPopBrandView(items, loc);
        } else {
            mMapPager.showStoreInfoView(items.get(0));
        }
    }

    /**
     * Hides both info views and makes every data marker visible again.
     */
    public synchronized void resetMarker() {
        mMapPager.hideStoreInfo();
        mMapPager.hideBrandInfo();
        for (Marker marker : mMarkerData.keySet()) {
            setMarkerState(marker, true);
        }
        mLastMarker = null;
    }

    /**
     * Unselected markers are hidden completely rather than dimmed.
     */
    private void setMarkerState(Marker marker, boolean isNormal) {
        marker.setAlpha(isNormal ? 1.0f : 0.0f);
    }

    public boolean isMineMarker(Marker marker) {
        return marker != null && marker.equals(mMineMarker);
    }

    public boolean isCurrentMarker(Marker marker) {
        return marker != null && marker.equals(mLastMarker);
    }

    public boolean isMarkerShow() {
        return mLastMarker != null;
    }

    /**
     * Two nulls are equal, and one null is not equal to a list.
     */
    private boolean isEquals(List list1, List list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        // Sorts both lists in place with JSONComparator, then compares them pairwise by string
        // form. The caller's list and the cached list are both reordered.
        Collections.sort(list1, new JSONComparator());
        Collections.sort(list2, new JSONComparator());
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).toString().equals(list2.get(i).toString())) {
                return false;
            }
        }
        return true;
    }
}
