package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.prirotia.R;
import com.prirotia.server.GKServer;
import com.prirotia.utils.GKImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The brand description page and the picture gallery that the store page opens. */
@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    @Before
    public void setUp() throws Exception {
        GKImageLoader.init(RuntimeEnvironment.getApplication());
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
    }

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void descriptionShowsTheTextAndTintsTheHeaderFromTheLogo() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKStoreDescPager.class)
                .putExtra("brand_about", "好喝的鲜茶").putExtra("brand_logo", GKApi.HOST + "files/brand_1.png");
        Activity desc = Robolectric.buildActivity(GKStoreDescPager.class, it).setup().get();
        assertEquals("好喝的鲜茶", ((TextView) desc.findViewById(R.id.brand_about)).getText().toString());
        View header = desc.findViewById(R.id.layout_brand);
        // the layout's own header colour is #FF607D8B; the logo's colour replaces it
        StoreSheetsTest.waitFor(() -> ((ColorDrawable) header.getBackground()).getColor() != 0xFF607D8B);
        assertEquals(ImageView.ScaleType.CENTER, ((ImageView) desc.findViewById(R.id.brand_cover)).getScaleType());
    }

    @Test
    public void galleryOpensAtTheIndexAndHidesAnEmptyDescription() throws Exception {
        String urls = "[{\"url\":\"" + GKApi.HOST + "files/store_1_1.png\",\"description\":\"门口\"},"
                + "{\"url\":\"" + GKApi.HOST + "files/store_1_2.png\",\"description\":\"null\"}]";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKImageViewerPager.class)
                .putExtra("image_urls", urls).putExtra("image_index", 1);
        Activity gallery = Robolectric.buildActivity(GKImageViewerPager.class, it).setup().get();
        TextView indicator = gallery.findViewById(R.id.pager_indicator);
        assertEquals("2/2", indicator.getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.pager_desc).getVisibility());
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
        assertEquals("门口", ((TextView) gallery.findViewById(R.id.pager_desc)).getText().toString());
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        StoreSheetsTest.waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        gallery.findViewById(R.id.back_btn).performClick();
        assertEquals(true, gallery.isFinishing());
    }
}
