/*
 * Hosts each of the three map fragments in a bare FragmentActivity, with SearchServer as a rule,
 * and checks what they draw on the Tencent map and which screens and events they produce. show
 * builds the host, commits the fragment synchronously and registers the test for every EventBus
 * event, and closeHost undoes both, so each test must call show exactly once. Markers with an info
 * window are the stores. A tap is a down and an up touch dispatched to the window content,
 * followed by polling for the started activity. When a test needs the fragment to start from a
 * location, the active cities or a cached store list, these go into GKPreferences and ACache
 * before show.
 */
package com.prirotia.ui.fragment;

import static com.prirotia.ui.activity2.UserServer.await;
import static com.prirotia.ui.activity.SearchServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.utils.GKPreferences;
import com.prirotia.R;
import com.prirotia.entity.FilterItem;
import com.prirotia.entity.SelectItem;
import com.prirotia.events.AdInfoEvent;
import com.prirotia.events.CityChangedEvent;
import com.prirotia.events.ResultCountEvent;
import com.prirotia.events.ShowAdPosterEvent;
import com.prirotia.events.SyncJobListEvent;
import com.prirotia.events.TencentMapCameraListener;
import com.prirotia.events.WxLotteryEvent;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity.GKAdPosterDetailPager;
import com.prirotia.ui.activity.GKAdPosterPager;
import com.prirotia.ui.activity.GKMapBrandPager;
import com.prirotia.ui.activity.GKMapBrandPager3;
import com.prirotia.ui.activity.GKStoreDetailPager2;
import com.prirotia.ui.activity.SearchServer;
import com.prirotia.ui.webview.GKLotteryPager;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The earlier map fragments, each in a plain host activity as their former host screens showed them. */
@RunWith(RobolectricTestRunner.class)
public class GKMapFragmentsTest {

    @Rule
    public final SearchServer mServer = new SearchServer();

    /**
     * Holds the current test's host, and closeHost assumes that show has set it.
     */
    private ActivityController<? extends FragmentActivity> mHost;
    /**
     * Collects every event received since show registered the test, in posting order; tests read
     * the first or the last entry.
     */
    private final List<Object> mEvents = new ArrayList<>();

    /** The former host: it hears the city the first map fragment located. */
    public static class Host extends FragmentActivity implements GKMapFragment.OnLocationChangedListener {
        /**
         * Stays null until the fragment reports a city, which lets tests wait on it.
         */
        SelectItem city;

        @Override
        public void onLocationChanged(SelectItem city) {
            this.city = city;
        }
    }

    private <T extends Fragment> T show(T fragment) {
        return show(Host.class, fragment);
    }

    private <T extends Fragment> T show(Class<? extends FragmentActivity> host, T fragment) {
        // setup takes the activity to resumed before the fragment is added.
        mHost = Robolectric.buildActivity(host).setup();
        mHost.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The test registers only after the commit, so events posted while the fragment was being
        // added are not recorded.
        EventBus.getDefault().register(this);
        return fragment;
    }

    @After
    public void closeHost() {
        EventBus.getDefault().unregister(this);
        // Pausing and stopping before destroy runs the fragment's teardown in the order of a real
        // exit.
        mHost.pause().stop().destroy();
    }

    /** Every event the fragments post. */
    public void onEvent(Object event) {
        // The parameter is typed Object, so EventBus delivers every event type here.
        mEvents.add(event);
    }

    private TencentMap map() {
        return ((MapView) mHost.get().findViewById(R.id.mapview)).getMap();
    }

    /** Markers with an info window (the stores); the own-position marker has none. */
    private List<Marker> windows() {
        List<Marker> out = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            if (marker.getInfoWindowView() != null) out.add(marker);
        }
        return out;
    }

    /** Presses and releases the info window; returns the screen it opened. */
    private Intent tap(Marker marker) throws Exception {
        press(marker);
        return awaitStarted();
    }

    private static void press(Marker marker) {
        View content = marker.getInfoWindowView().findViewById(R.id.mapinfo_content);
        // A down then an up on the content view, both at 0,0, make the press the window reacts to.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The fragment leaves its host, as when the user leaves the screen. */
    private void close(Fragment fragment) {
        // commitNow removes the fragment at once, so its teardown has run when this returns.
        mHost.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    private Intent started() {
        // Idling first runs clicks and posts queued on the main looper, so any intent they start
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mHost.get()).getNextStartedActivity();
    }

    private Intent awaitStarted() throws Exception {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the intent once found, so the queue is read
        // again only while nothing has been taken.
        await(() -> intent[0] != null || (intent[0] = shadowOf(mHost.get()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The group marker that the code names by number (drawable 2130837986) shows on the stacked stores' window. */
    private static void assertGroupMarker(Marker marker) throws Exception {
        // mView is read from the Marker by reflection, and the icon loads asynchronously, so the
        // code waits for a bitmap before reading its centre pixel.
        ImageView nail = (ImageView) ((View) ReflectionHelpers.getField(marker, "mView")).findViewById(R.id.map_icon);
        await(() -> nail.getDrawable() instanceof BitmapDrawable);
        Bitmap group = ((BitmapDrawable) nail.getDrawable()).getBitmap();
        assertEquals(0xFFFABD0A, group.getPixel(group.getWidth() / 2, group.getHeight() / 2));
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static JSONObject advert() throws Exception {
        // Takes the first advertisement that the server lists for city 310000, used as ad data by
        // the poster tests.
        return call("GET", "advertisement/list?city=310000", null).getJSONArray("results").getJSONObject(0);
    }

    /** Location is on and the device is in Wangfujing, Beijing, where two stores share one address. */
    private static void locatedInBeijing() throws Exception {
        GKPreferences.putBoolean("is_lbs_enable", true);
        ACache.get(GKPreferences.getContext()).put("active_city",
                call("GET", "app/init", null).getJSONObject("detail").getJSONArray("active_city"));
        GKPreferences.putString("location_current_tencent_id", "110000");
        // apply updates the in-memory preferences at once, so the fragments see these coordinates
        // right away.
        GKPreferences.getEditor().putFloat("location_current_latitude", 39.9139f)
                .putFloat("location_current_longitude", 116.4109f).apply();
    }

    @Test
    public void firstMapTellsTheHostTheLocatedCityAndGoesBackToIt() throws Exception {
        // The active-city list from app/init is cached before show; the fragment then reports
        // Shanghai, 310000, and draws only the own-position marker.
        ACache.get(GKPreferences.getContext()).put("active_city",
                call("GET", "app/init", null).getJSONObject("detail").getJSONArray("active_city"));
        show(new GKMapFragment());
        Host host = (Host) mHost.get();
        // Locating is asynchronous, so the test waits for the host to hear a city before reading
        // it.
        await(() -> host.city != null);
        assertEquals("310000", host.city.getId());
        assertEquals("上海", host.city.getLabel());
        assertEquals(1, map().getMarkers().size()); // the own position

        // Clearing the field shows that the my-location button reports the city again,
        // synchronously, with Shanghai's latitude.
        host.city = null;
        host.findViewById(R.id.map_loc_mine_btn).performClick();
        assertEquals("310000", host.city.getId());
        assertEquals(31.2304, host.city.getLatitude(), 1e-6);
    }

    @Test
    public void firstMapMyLocationInAHostThatHearsNoCityDoesNothing() throws Exception {
        ACache.get(GKPreferences.getContext()).put("active_city",
                call("GET", "app/init", null).getJSONObject("detail").getJSONArray("active_city"));
        show(FragmentActivity.class, new GKMapFragment());
        // Waits until the fragment has cached tencent_id, so that the button below acts on a
        // fragment that has finished locating.
        await(() -> ACache.get(mHost.get()).getAsString("tencent_id") != null);
        mHost.get().findViewById(R.id.map_loc_mine_btn).performClick();
        // The host does not implement the listener, so the button reports nowhere and starts no
        // screen.
        assertNull(started());
    }

    @Test
    public void firstMapClosedLeavesNoViewInTheSharedCameraListener() throws Exception {
        close(show(new GKMapFragment()));
        // After the fragment is removed, the shared camera listener must no longer hold its
        // MapView.
        assertNull(ReflectionHelpers.getField(TencentMapCameraListener.getInstance(), "mMapView"));
    }

    @Test
    public void firstMapWindowOfStoresAtOneAddressShowsTheOneWithoutABrand() throws Exception {
        // Two stores at the same coordinates, the first with brand 1 and the second with none, are
        // cached before show so the fragment draws them at once.
        ACache.get(GKPreferences.getContext()).put("store_info", new JSONObject().put("results", new JSONArray()
                .put(new JSONObject().put("id", "1").put("lat", 31.23).put("lng", 121.47).put("brand", new JSONObject().put("id", 1)))
                .put(new JSONObject().put("id", "2").put("lat", 31.23).put("lng", 121.47))).toString());
        show(new GKMapFragment());
        GridView logos = windows().get(0).getInfoWindowView().findViewById(R.id.mapinfo_grid_view);
        assertEquals(2, logos.getAdapter().getCount());
        // The store without a brand still gets a view in the logo grid.
        assertNotNull(logos.getAdapter().getView(1, null, logos));
    }

    @Test
    public void firstMapWindowsOpenAStoreOrTheBrandListOfStackedStores() throws Exception {
        GKMapFragment fragment = show(new GKMapFragment());
        // Loading Shanghai directly draws two separate store windows.
        fragment.obtainStoreListDatas(31.2304, 121.4737, "310000");
        await(() -> windows().size() == 2);
        Intent store = tap(windows().get(0));
        assertOpens(GKStoreDetailPager2.class, store);
        // A single store opens its detail page with a job query that names its id.
        assertEquals("store=1", store.getStringExtra("job_query"));

        // In Beijing the two stores share one address, so a single window holds both and opens a
        // brand list of two.
        fragment.obtainStoreListDatas(39.9139, 116.4109, "110000");
        await(() -> windows().size() == 1);
        assertGroupMarker(windows().get(0));
        Intent brands = tap(windows().get(0));
        assertOpens(GKMapBrandPager.class, brands);
        assertEquals(2, new JSONArray(brands.getStringExtra("brand_list")).length());
    }

    @Test
    public void firstMapReloadsTheStoresOfTheAreaPannedTo() throws Exception {
        GKMapFragment fragment = show(new GKMapFragment());
        fragment.obtainStoreListDatas(31.1948, 121.4365, "310000");
        await(() -> windows().size() == 1);
        ((MapView) mHost.get().findViewById(R.id.mapview)).drag(-600, 0);
        LatLng center = map().getMapCenter();
        ACache cache = ACache.get(mHost.get());
        // Waiting for a longitude other than that of the first load proves that a second load
        // happened.
        await(() -> cache.getAsString("store_info") != null && !"121.4365".equals(cache.getAsString("store_longitude")));
        // The cached value is the new centre's longitude, in its string form.
        assertEquals("" + center.getLongitude(), cache.getAsString("store_longitude"));
    }

    @Test
    public void firstMapShowsTheLotteryFloatAndTheDailyAdPoster() throws Exception {
        show(new GKMapFragment());
        Host host = (Host) mHost.get();
        // The flag is set before the event is posted, so the float is shown when the event
        // arrives.
        GKPreferences.putBoolean("lottery_enable", true);
        EventBus.getDefault().post(new WxLotteryEvent());
        assertEquals(View.VISIBLE, host.findViewById(R.id.lottery_layout).getVisibility());
        host.findViewById(R.id.lottery_text).performClick();
        assertOpens(GKLotteryPager.class, started());

        // The ad data is cached where the fragment reads it on AdInfoEvent.
        ACache.get(host).put("ad_show_data", advert());
        EventBus.getDefault().post(new AdInfoEvent());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ad_image).getVisibility());
        // The poster opens by itself, carrying the id of the server's first advertisement.
        Intent poster = started();
        assertOpens(GKAdPosterPager.class, poster);
        assertEquals("1", poster.getStringExtra("param_ad_id"));
        EventBus.getDefault().post(new AdInfoEvent());
        assertNull(started()); // once a day
        host.findViewById(R.id.ad_image).performClick();
        // Clicking the image still opens the detail page after the automatic poster has been
        // skipped.
        assertOpens(GKAdPosterDetailPager.class, started());
    }

    /** Shown on Shanghai with brand 1 only, my location goes to Beijing, to both stores of the address. */
    private void goesToTheLocatedCityWithoutTheOldFilters(Fragment fragment) throws Exception {
        // Stored before show, so the fragment starts with Beijing as the located position while
        // its filter still says Shanghai.
        locatedInBeijing();
        show(fragment);
        // With the Shanghai filter for brand 1, one window is drawn before the button is pressed.
        await(() -> windows().size() == 1);
        mHost.get().findViewById(R.id.map_loc_mine_btn).performClick();
        // The last event posted must be the city change to Beijing, 110000.
        assertEquals("110000", ((CityChangedEvent) mEvents.get(mEvents.size() - 1)).id);
        // A window with a title marks the Beijing group, which replaces the untitled Shanghai
        // store.
        await(() -> windows().size() == 1 && windows().get(0).getTitle() != null);
        // Both Beijing stores in one group, plus the own-position marker, show that the brand 1
        // filter was dropped.
        assertEquals(2, map().getMarkers().size()); // and the own position
        assertGroupMarker(windows().get(0));
    }

    private static FilterItem shanghaiBrand1() {
        // Shanghai's centre with brand 1 serves as the starting filter for the second and third
        // maps.
        return new FilterItem().setCityId("310000").setLat(31.2304).setLng(121.4737).setBrandIds("1");
    }

    @Test
    public void secondMapMyLocationGoesToTheLocatedCityWithoutTheOldFilters() throws Exception {
        GKMapFragment2 fragment = GKMapFragment2.newInstance();
        fragment.setFilter(shanghaiBrand1());
        goesToTheLocatedCityWithoutTheOldFilters(fragment);
        assertOpens(GKMapBrandPager.class, tap(windows().get(0)));
    }

    @Test
    public void secondMapOpensTheAdPosterOncePerCity() throws Exception {
        GKMapFragment2 fragment = show(GKMapFragment2.newInstance());
        // The first updateAdInfo shows the image and opens the poster, and a second call for the
        // same city opens nothing.
        fragment.updateAdInfo(advert());
        assertEquals(View.VISIBLE, mHost.get().findViewById(R.id.ad_image).getVisibility());
        assertEquals("1", started().getStringExtra("param_ad_id"));
        fragment.updateAdInfo(advert());
        assertNull(started());
    }

    /** The third map on Wangfujing, Beijing, where two stores make one cluster. */
    private GKMapFragment3 showThirdMapOnTheBeijingCluster() throws Exception {
        GKMapFragment3 fragment = GKMapFragment3.newInstance();
        // Wangfujing, Beijing, where the two stores form one cluster.
        fragment.setFilter(new FilterItem().setCityId("110000").setLat(39.9139).setLng(116.4109));
        show(fragment);
        await(() -> windows().size() == 1);
        return fragment;
    }

    @Test
    public void thirdMapClusterWindowsOpenTheBrandListOrTheStore() throws Exception {
        GKMapFragment3 fragment = showThirdMapOnTheBeijingCluster();
        // The first event recorded is the result count of two stores.
        assertEquals(2, ((ResultCountEvent) mEvents.get(0)).count);
        assertGroupMarker(windows().get(0));
        Intent brands = tap(windows().get(0));
        assertOpens(GKMapBrandPager3.class, brands);
        assertEquals(2, new JSONArray(brands.getStringExtra("brand_list")).length());
        GKMapBrandPager3 list = Robolectric.buildActivity(GKMapBrandPager3.class, brands).setup().get();
        EventBus.getDefault().post(new SyncJobListEvent()); // jobs changed: the list opened is closed
        assertTrue(list.isFinishing());

        Thread.sleep(600); // a second tap within 500 ms is dropped as a double tap
        // Another Beijing area with one store, id 5, which draws an untitled window.
        fragment.obtainMapStores(39.9365, 116.4551);
        await(() -> windows().size() == 1 && windows().get(0).getTitle() == null);
        Intent store = tap(windows().get(0));
        assertOpens(GKStoreDetailPager2.class, store);
        assertEquals("store=5", store.getStringExtra("job_query"));
    }

    @Test
    public void thirdMapDrawsAClusterWithoutLogos() throws Exception {
        // A cached cluster with a stores_count of 2 and no brand logos, its location given as
        // longitude then latitude.
        ACache.get(GKPreferences.getContext()).put("store_info", new JSONObject().put("results", new JSONArray()
                .put(new JSONObject().put("_id", "c").put("stores_count", 2).put("location", new JSONArray().put(116.41).put(39.91))))
                .toString());
        show(GKMapFragment3.newInstance());
        // The title is built from stores_count, since there are no logos to show.
        assertEquals("2个品牌", ((TextView) windows().get(0).getInfoWindowView().findViewById(R.id.mapinfo_title)).getText().toString());
    }

    @Test
    public void thirdMapDropsTheStoreListFailureThatComesAfterItClosed() throws Exception {
        GKMapFragment3 fragment = showThirdMapOnTheBeijingCluster();
        // Stopping the server makes the store-list request started by the press fail.
        GKServer.stop();
        Thread.sleep(600); // a tap within 500 ms of an earlier one is dropped as a double tap
        press(windows().get(0));
        Thread.sleep(500); // the failure is in, waiting for the main thread
        // The fragment is removed before the main looper runs the failure callback; idling then
        // delivers it, and no toast may appear.
        close(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void thirdMapMyLocationGoesToTheLocatedCityWithoutTheOldFilters() throws Exception {
        GKMapFragment3 fragment = GKMapFragment3.newInstance();
        fragment.setFilter(shanghaiBrand1());
        goesToTheLocatedCityWithoutTheOldFilters(fragment);
    }

    @Test
    public void thirdMapAsksForTheAdPoster() throws Exception {
        GKMapFragment3 fragment = show(GKMapFragment3.newInstance());
        fragment.updateAdInfo(advert());
        // The third map's first recorded event is ShowAdPosterEvent, carrying the ad id 1.
        assertEquals("1", ((ShowAdPosterEvent) mEvents.get(0)).id);
    }
}
