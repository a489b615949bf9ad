/*
 * Checks that both map brand screens, given the city's store list as the brand_list extra, show
 * one grid cell per store and open the store detail for a tapped cell. The store list is fetched
 * from the SearchServer rule's data first, then the same steps run for each screen class in turn.
 */
package com.prirotia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.prirotia.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKMapBrandPagerTest {

    @Rule
    public final SearchServer mServer = new SearchServer();

    @Test
    public void bothGenerationsShowTheSpotBrandsAndOpenTheTappedStore() throws Exception {
        JSONArray stores = SearchServer.call("GET", "store/list?city=310000", null).getJSONArray("results");
        // Both screen classes get the same intent shape and the same assertions.
        for (Class<? extends Activity> type : new Class[]{GKMapBrandPager.class, GKMapBrandPager3.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("brand_list", stores.toString());
            Activity pager = Robolectric.buildActivity(type, intent).setup().get();
            GridView grid = pager.findViewById(R.id.grid_view);
            assertEquals(3, grid.getAdapter().getCount());
            // Binds cell 1's view directly and checks its brand name against the store at the same
            // index.
            TextView brand = grid.getAdapter().getView(1, null, grid).findViewById(R.id.mapinfo_snippet);
            assertEquals(stores.getJSONObject(1).getString("brand_name"), brand.getText().toString());

            grid.performItemClick(null, 1, 1);
            Intent detail = shadowOf(pager).getNextStartedActivity();
            assertEquals(GKStoreDetailPager2.class.getName(), detail.getComponent().getClassName());
            // The detail screen gets a query of the form store=<id> built from the tapped store's
            // id.
            assertEquals("store=" + stores.getJSONObject(1).getString("id"), detail.getStringExtra("job_query"));
        }
    }
}
