/*
 * Robolectric tests that start GKServer before each test and stop it after, then build
 * store-related activities and a fragment and check what they show. Their input comes from
 * intents, or from data fetched from that server. Image URLs point at the server's files/ path, so
 * real image loads run, and the tests poll with UserServer.await wherever a load finishes later.
 * The job and map tests take the first result of store/info?job=1 as their input.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.cache.ACache;
import com.hyphenate.easeui.http.GKApi;
import com.prirotia.R;
import com.prirotia.server.GKServer;
import com.prirotia.ui.fragment.GKStoreJobFragment;
import com.prirotia.utils.GKImageLoader;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.prirotia.ui.activity2.UserServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** The brand description page, the picture gallery and the map that the store page opens, and its job page. */
@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    @Before
    public void setUp() throws Exception {
        GKImageLoader.init(RuntimeEnvironment.getApplication());
        // The image loader is set up before the host, but the logo and gallery URLs below are
        // built from GKApi.HOST, so they only point at this server after setHost.
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void descriptionShowsTheTextAndTintsTheHeaderFromTheLogo() throws Exception {
        // brand_logo is a real file on the server, so the header tint checked below depends on
        // that image being fetched and read.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKStoreDescPager.class)
                .putExtra("brand_about", "好喝的鲜茶").putExtra("brand_logo", GKApi.HOST + "files/brand_1.png");
        Activity desc = Robolectric.buildActivity(GKStoreDescPager.class, it).setup().get();
        assertEquals("好喝的鲜茶", ((TextView) desc.findViewById(R.id.brand_about)).getText().toString());
        View header = desc.findViewById(R.id.layout_brand);
        // the layout's own header colour is #FF607D8B; the logo's colour replaces it
        UserServer.await(() -> ((ColorDrawable) header.getBackground()).getColor() != 0xFF607D8B);
        assertEquals(ImageView.ScaleType.CENTER, ((ImageView) desc.findViewById(R.id.brand_cover)).getScaleType());
    }

    @Test
    public void galleryOpensAtTheIndexAndHidesAnEmptyDescription() throws Exception {
        // The gallery gets two pictures; the second one's description is the text "null", which
        // the page is expected to hide just like a missing description.
        String urls = "[{\"url\":\"" + GKApi.HOST + "files/store_1_1.png\",\"description\":\"门口\"},"
                + "{\"url\":\"" + GKApi.HOST + "files/store_1_2.png\",\"description\":\"null\"}]";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKImageViewerPager.class)
                .putExtra("image_urls", urls).putExtra("image_index", 1);
        Activity gallery = Robolectric.buildActivity(GKImageViewerPager.class, it).setup().get();
        TextView indicator = gallery.findViewById(R.id.pager_indicator);
        // The indicator is one-based: image_index 1 shows as "2/2".
        assertEquals("2/2", indicator.getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.pager_desc).getVisibility());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Moving back to item 0 updates the indicator and shows that picture's description again.
        assertEquals("1/2", indicator.getText().toString());
        assertEquals("门口", ((TextView) gallery.findViewById(R.id.pager_desc)).getText().toString());
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        // Waits until the pager's first child has a drawable, that is, until its image has been
        // loaded from the server.
        UserServer.await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        gallery.findViewById(R.id.back_btn).performClick();
        assertEquals(true, gallery.isFinishing());
    }

    @Test
    public void jobPageShowsAJobWithoutBenefitsOrRequirements() throws Exception {
        // The \A delimiter makes Scanner return the whole reply as one token.
        String info = new Scanner(new URL(GKApi.HOST + "store/info?job=1").openStream(), "UTF-8").useDelimiter("\\A").next();
        JSONObject job = new JSONObject(info).getJSONArray("results").getJSONObject(0);
        // Both keys are removed so the fragment gets a job with no benefits and no position
        // requirements, and it must still fill in the job name.
        job.remove("benefits");
        job.getJSONObject("position").remove("requirements");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found on the very next
        // line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GKStoreJobFragment.newInstance(job.toString(), 1, 0)).commitNow();
        assertEquals("茶饮师", ((TextView) host.findViewById(R.id.job_name)).getText().toString());
    }

    @Test
    public void mapShowsTheStoreWithItsInfoWindowAndTheUser() throws Exception {
        String info = new Scanner(new URL(GKApi.HOST + "store/info?job=1").openStream(), "UTF-8").useDelimiter("\\A").next();
        JSONObject job = new JSONObject(info).getJSONArray("results").getJSONObject(0);
        // The cached coordinates give the user's marker; together with the store, that makes the
        // two markers counted below.
        ACache.get(RuntimeEnvironment.getApplication()).put("current_latitude", "31.23");
        ACache.get(RuntimeEnvironment.getApplication()).put("current_longitude", "121.47");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKStoreMapPager.class).putExtra("store_info", job.toString());
        Activity map = Robolectric.buildActivity(GKStoreMapPager.class, it).setup().get();
        assertEquals("鲜茶坊南京东路店", ((TextView) map.findViewById(R.id.store_name)).getText().toString());
        assertEquals("南京东路300号", ((TextView) map.findViewById(R.id.store_address)).getText().toString());
        List<Marker> markers = ((MapView) map.findViewById(R.id.map)).getMap().getMarkers();
        assertEquals(2, markers.size());
        // Index 1 is the store; the other marker is the user's.
        Marker store = markers.get(1);
        assertEquals(31.2375, store.getPosition().getLatitude(), 1e-6);
        // The map centres on the store's latitude, not on the cached 31.23.
        assertEquals(31.2375, ((MapView) map.findViewById(R.id.map)).getMap().getMapCenter().getLatitude(), 1e-6);
        // the page's info window shows the brand card only, without the job count title
        assertEquals(View.GONE, store.getInfoWindowView().findViewById(R.id.urgent_img).getVisibility());
        // The title is cleared to empty text rather than hidden.
        assertEquals("", ((TextView) store.getInfoWindowView().findViewById(R.id.mapinfo_title)).getText().toString());
    }
}
