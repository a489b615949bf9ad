/*
 * Checks the brand filter activity against the SearchServer rule. With one brand preselected by
 * id, clicks in the grid toggle brands, and the confirm button returns the chosen ids as one
 * comma-joined string.
 */
package com.prirotia.ui.activity;

import static com.prirotia.ui.activity2.UserServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.prirotia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKSelectFilterPagerTest {

    @Rule
    public final SearchServer mServer = new SearchServer();

    @Test
    public void brandsOfTheCityAreToggledAndReturnedJoined() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GKSelectFilterPager.class)
                .putExtra("city_id", "310000").putExtra("selected_id", "3");
        GKSelectFilterPager pager = Robolectric.buildActivity(GKSelectFilterPager.class, intent).setup().get();
        GridView grid = pager.findViewById(R.id.brand_gridview);
        // The brand list arrives from the server asynchronously, so the test waits until the grid
        // holds all three items.
        await(() -> grid.getAdapter().getCount() == 3);

        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // A second click on the same position deselects the brand that the first click selected.
        grid.performItemClick(null, 1, 1);
        pager.findViewById(R.id.confirm_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // The preselected id 3 comes first, followed by the brand clicked at position 0, which has
        // id 1 in this data. The brand clicked twice is left out.
        assertEquals("3,1", shadowOf(pager).getResultIntent().getStringExtra("selected_item"));
    }
}
