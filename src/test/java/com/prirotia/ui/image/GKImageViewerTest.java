/*
 * Opens GKImageViewer on two server images, starting at index 1, and checks the pager position,
 * indicator and description. It also waits until the second image has actually loaded, then checks
 * that back finishes the viewer. The server is started inside the test and stopped in tearDown,
 * and GKImageLoader is initialised before the activity is built.
 */
package com.prirotia.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.prirotia.R;
import com.prirotia.Start;
import com.prirotia.server.GKServer;
import com.prirotia.ui.activity.StoreSheetsTest;
import com.prirotia.utils.GKImageLoader;
import com.prirotia.ui.activity2.UserServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKImageViewerTest {

    @After
    public void tearDown() {
        GKServer.stop();
    }

    @Test
    public void pagesThePassedImagesFromThePassedIndex() throws Exception {
        Start.startServer();
        GKImageLoader.init(RuntimeEnvironment.getApplication());
        // Kept so the wait below can find the fragment showing this image.
        final String second = GKApi.HOST + "files/store_1_2.png";
        // IMAGE_INFO is a JSON array of url and description; IMAGE_INDEX 1 is zero-based, so the
        // indicator reads "2/2" and the description is the second entry's.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKImageViewer.class)
                .putExtra(GKImageViewer.IMAGE_INFO, "[{\"url\":\"" + GKApi.HOST + "files/store_1_1.png\",\"description\":\"门口\"},"
                        + "{\"url\":\"" + second + "\",\"description\":\"店内\"}]")
                .putExtra(GKImageViewer.IMAGE_INDEX, 1);
        final GKImageViewer viewer = Robolectric.buildActivity(GKImageViewer.class, it).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.pager_indicator)).getText().toString());
        assertEquals("店内", ((TextView) viewer.findViewById(R.id.pager_desc)).getText().toString());
        // Scans the fragments for the one whose image_url argument is the second URL and waits
        // until its ImageView has a drawable; false until that fragment exists.
        UserServer.await(() -> {
            for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
                if (second.equals(f.getArguments().getString("image_url"))) {
                    return ((ImageView) f.getView()).getDrawable() != null;
                }
            }
            return false;
        });
        viewer.findViewById(R.id.back_btn).performClick();
        assertTrue(viewer.isFinishing());
    }
}
