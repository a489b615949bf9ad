/*
 * Checks that the endless store picture pager keeps the right pages when moving backwards from a
 * position deep in its virtual range.
 */
package com.prirotia.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.prirotia.utils.GKImageLoader;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The endless store picture pager. */
@RunWith(RobolectricTestRunner.class)
public class StorePictureAutoScrollAdapterTest {

    @Test
    public void swipingBackKeepsTheShownPageAndItsNeighbours() throws Exception {
        // The image loader must be initialised before the adapter loads any picture.
        GKImageLoader.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        JSONArray images = new JSONArray().put("http://127.0.0.1/1.png").put("http://127.0.0.1/2.png").put("http://127.0.0.1/3.png");
        pager.setAdapter(new StorePictureAutoScrollAdapter(activity, images, false));
        // Starting deep in the range leaves room to move both ways; 3000 % 3 = 0, so the first
        // image shows.
        pager.setCurrentItem(3000, false);
        shadowOf(Looper.getMainLooper()).idle(); // laid out: pages 2999 to 3001
        // Moving back two pages without idling should leave exactly the shown page and one
        // neighbour on each side (2997 to 2999), which is three children.
        pager.setCurrentItem(2999, false);
        pager.setCurrentItem(2998, false);
        assertEquals(3, pager.getChildCount());
    }
}
