/*
 * Runs the map page of GKMainActivity under Robolectric and checks store markers, filters, the
 * city list, panning, the stacked-store popup and the calls handed to JS. Every test shares one
 * setup order: the server starts, the ReactInstanceManager record is cleared, the activity is
 * built, the map pager is opened and mMapView is looked up. Start.settle follows each step that
 * loads data, before anything is read. stores() tells store markers apart from the own-position
 * marker by z-index, and storeAt() finds one by exact coordinates. Calls meant for JS are checked
 * as text in ReactInstanceManager.getRecord(), and leaving for JS is checked by the map fragment
 * being hidden.
 */
package com.prirotia.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.prirotia.R;
import com.prirotia.Start;
import com.prirotia.server.GKServer;
import com.prirotia.ui.main.GKMainActivity;
import com.prirotia.view.DirectionImageView;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The map page of GKMainActivity against the stand-in server; the location fix is Huangpu, Shanghai. */
@RunWith(RobolectricTestRunner.class)
public class GKMapFragmentTest {
    private GKMainActivity mActivity;
    /**
     * Set in openMap only after the map pager has settled, since every marker check reads this
     * view's map.
     */
    private MapView mMapView;

    @Before
    public void openMap() throws Exception {
        Start.startServer();
        // Cleared before the activity is built, so that calls recorded by an earlier test are not
        // found by this test's getRecord() searches.
        ReactInstanceManager.clearRecord();
        mActivity = Robolectric.buildActivity(GKMainActivity.class).setup().get();
        // Start.settle runs after each step whose result is read next; here it separates the
        // activity's start-up from opening the map pager.
        Start.settle(1500);
        // With no city code the city button shows 上海, as the first test checks;
        // showMapPager("110000", null) opens Beijing instead.
        mActivity.showMapPager(null, null);
        Start.settle(2500);
        mMapView = (MapView) mActivity.findViewById(R.id.map_vew);
    }

    @After
    public void stopServer() {
        // Stopped after every test, because openMap starts the server again before the next one.
        GKServer.stop();
    }

    /** Store markers (the own-position marker lies under all of them). */
    private List<Marker> stores() {
        List<Marker> out = new ArrayList<>();
        for (Marker marker : mMapView.getMap().getMarkers()) {
            // Only a z-index of exactly Integer.MIN_VALUE is left out, so the store counts hold
            // only while the own-position marker keeps that value; at openMap's start position
            // this gives 3 stores out of 4 markers.
            if (marker.getZIndex() > Integer.MIN_VALUE) out.add(marker);
        }
        return out;
    }

    private Marker storeAt(double lat, double lng) {
        for (Marker marker : stores()) {
            // LatLng equality here is exact, with no tolerance, so the coordinates passed in must
            // match the marker's position digit for digit.
            if (marker.getPosition().equals(new LatLng(lat, lng))) return marker;
        }
        // A missing marker fails the test with the coordinates asked for, rather than returning
        // null.
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        mActivity.findViewById(id).performClick();
        // Every click through this helper is followed by Start.settle(2500) before the caller
        // reads the result.
        Start.settle(2500);
    }

    @Test
    public void filtersAndCityListReloadTheStores() throws Exception {
        assertEquals("上海", text(R.id.city_btn));
        click(R.id.filter_btn);
        ((RadioGroup) mActivity.findViewById(R.id.filter_job_type)).check(R.id.type_part);
        GridView brands = (GridView) mActivity.findViewById(R.id.brand_grid);
        // Three brands in the filter grid; the child clicked next is the one the following comment
        // calls brand 1.
        assertEquals(3, brands.getCount());
        brands.getChildAt(0).performClick();
        click(R.id.filter_ok);
        // part-time jobs of brand 1: its store on Nanjing Road only
        assertEquals(1, stores().size());

        click(R.id.city_btn);
        GridView cities = (GridView) mActivity.findViewById(R.id.city_grid);
        assertEquals(3, cities.getCount());
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        Start.settle(2500);
        assertEquals("北京", text(R.id.city_btn));
        // Beijing has three stores, but two of them share one address and so one marker, which
        // gives 2.
        assertEquals(2, stores().size());
    }

    @Test
    public void storesOfTheVisibleAreaAreReloadedOnPan() throws Exception {
        // Three store markers at the start position; after the drag the area in view is reloaded
        // and holds no stores, so the count falls to 0.
        assertEquals(3, stores().size());
        mMapView.drag(-2000, 0);
        Start.settle(3000);
        assertEquals(0, stores().size());
    }

    @Test
    public void stackedStoresOpenTheBrandPagerAndAPickOpensTheStore() throws Exception {
        // opened on Beijing as JS opens it: two of its three stores share an address
        mActivity.showMapPager("110000", null);
        Start.settle(2500);
        assertEquals(2, stores().size());
        // their marker is the group marker that the code names by number (drawable 2130837939)
        ImageView icon = ReflectionHelpers.getField(storeAt(39.9139, 116.4109), "mView");
        Bitmap group = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals(0xFFE65100, group.getPixel(group.getWidth() / 2, group.getHeight() / 2));
        // Clicking the stacked marker opens the brand popup, which is then found as the last child
        // added to map_container.
        storeAt(39.9139, 116.4109).performClick();
        Start.settle(1500);
        ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.map_container);
        MapPopBrandView pop = (MapPopBrandView) container.getChildAt(container.getChildCount() - 1);
        GridView page = (GridView) ((ViewPager) pop.findViewById(R.id.view_pager)).getChildAt(0);
        // Two entries on the pager's first page, one per store at the shared address.
        assertEquals(2, page.getCount());
        page.performItemClick(page.getChildAt(0), 0, 0);
        Start.settle(1500);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.store_page).getVisibility());
        assertTrue(text(R.id.store_name).endsWith("王府井店"));
    }

    @Test
    public void aStoreOpensItsPanelAndAJobTapGoesToJs() throws Exception {
        storeAt(31.1948, 121.4365).performClick();
        Start.settle(1500);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.store_page).getVisibility());
        assertEquals("好味面馆徐家汇店", text(R.id.store_name));
        RecyclerView jobs = (RecyclerView) mActivity.findViewById(R.id.store_position_list);
        assertEquals(1, jobs.getAdapter().getItemCount());
        View row = jobs.getChildAt(0);
        assertEquals("面点师", ((TextView) row.findViewById(R.id.position_name)).getText().toString());
        assertEquals("5000~7000", ((TextView) row.findViewById(R.id.salary_value)).getText().toString());

        row.performClick();
        Start.settle(1000);
        // The job tap is recorded for JS as type 0 with jobId "3" and jobFrom 1, and the map
        // fragment is hidden once JS takes over.
        assertTrue(ReactInstanceManager.getRecord().toString().contains("{type=0, params={\"jobId\":\"3\",\"jobFrom\":1}"));
        assertTrue(mapFragment().isHidden());
    }

    @Test
    public void ownPositionShowsAsMarkerThenAsDirectionWhenOffScreen() throws Exception {
        DirectionImageView mine = (DirectionImageView) mActivity.findViewById(R.id.mine_view);
        assertEquals(View.VISIBLE, mine.getVisibility());
        // Four markers: the 3 stores that stores() counts, plus the own-position marker beneath
        // them.
        assertEquals(4, mMapView.getMap().getMarkers().size());
        // While the own position is on screen, the direction view is off.
        assertFalse((Boolean) ReflectionHelpers.getField(mine, "isDirectionEnable"));
        // the own position's ripple starts once its icon has loaded
        Object helper = ReflectionHelpers.getField(mapFragment(), "mMapHelper");
        // Polls up to 30 times with settle(100), which is at most about 3000 ms of settling, and
        // stops as soon as the animator is set.
        for (int i = 0; i < 30 && ReflectionHelpers.getField(helper, "mMineAnimator") == null; i++) {
            Start.settle(100);
        }
        assertNotNull(ReflectionHelpers.getField(helper, "mMineAnimator"));
        mMapView.drag(0, 2000);
        Start.settle(3000);
        // After the drag no marker is left, neither the stores nor the own-position one, and the
        // view switches to showing the direction.
        assertEquals(0, mMapView.getMap().getMarkers().size());
        assertTrue((Boolean) ReflectionHelpers.getField(mine, "isDirectionEnable"));
        // the endless ripple around the own position goes with its marker
        assertNull(ReflectionHelpers.getField(helper, "mMineAnimator"));
    }

    @Test
    public void searchHandsCityAndPlaceToJs() throws Exception {
        click(R.id.search_btn);
        // The recorded text doubles as the assertion message, so a failure shows what was actually
        // sent.
        String sent = ReactInstanceManager.getRecord().toString();
        assertTrue(sent, sent.contains("{type=4, params={\"isLocal\":1,\"cityCode\":\"310000\""));
        assertTrue(mapFragment().isHidden());
    }

    /**
     * Searches the activity's android.app FragmentManager for the GKMapFragment and returns null
     * when there is none.
     */
    private Fragment mapFragment() {
        for (Fragment fragment : mActivity.getFragmentManager().getFragments()) {
            if (fragment instanceof GKMapFragment) return fragment;
        }
        return null;
    }
}
