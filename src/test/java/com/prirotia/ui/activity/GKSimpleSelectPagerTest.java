/*
 * Covers three single-choice grid pickers: city, range and sort. The city and range lists come
 * from the SearchServer rule. The shared pick helper clicks a grid position and unwraps the
 * SelectItem that the activity returns as it finishes. The city picker marks the preselected id
 * and caches the server list, and the range picker puts the whole-city entry ahead of the
 * districts.
 */
package com.prirotia.ui.activity;

import static com.prirotia.ui.activity2.UserServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.hyphenate.easeui.cache.ACache;
import com.prirotia.R;
import com.prirotia.entity.SelectItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKSimpleSelectPagerTest {

    @Rule
    public final SearchServer mServer = new SearchServer();

    /**
     * One click both selects and closes the picker, so the result code and finishing state are
     * checked before the extra is read.
     */
    private static SelectItem pick(Activity pager, int position) {
        GridView grid = pager.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        assertTrue(pager.isFinishing());
        return (SelectItem) shadowOf(pager).getResultIntent().getSerializableExtra("selected_item");
    }

    @Test
    public void cityPickerCachesTheServerListAndReturnsTheChoice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GKSelectCityPager.class)
                .putExtra("selected_id", "110000");
        GKSelectCityPager pager = Robolectric.buildActivity(GKSelectCityPager.class, intent).setup().get();
        final ListAdapter adapter = ((GridView) pager.findViewById(R.id.gridview)).getAdapter();
        await(() -> adapter.getCount() == 3);
        // The view at position 1 is built here only to read its selected state, which follows the
        // selected_id extra.
        assertTrue(adapter.getView(1, null, pager.findViewById(R.id.gridview)).isSelected());
        // The server list is also stored in ACache under active_city, with the same three entries
        // as the grid.
        assertEquals(3, ACache.get(pager).getAsJSONArray("active_city").length());
        SelectItem city = pick(pager, 1);
        assertEquals("北京", city.getLabel());
        // The coordinates travel in the returned SelectItem along with the label.
        assertEquals(39.9047, city.getLatitude(), 1e-6);
    }

    @Test
    public void rangePickerListsTheCityDistrictsAfterTheWholeCityAndSortPickerIsLocal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GKSelectRangePager.class)
                .putExtra("city_id", "310000");
        GKSelectRangePager range = Robolectric.buildActivity(GKSelectRangePager.class, intent).setup().get();
        final ListAdapter adapter = ((GridView) range.findViewById(R.id.gridview)).getAdapter();
        await(() -> adapter.getCount() == 3);
        // Position 0 holds the default range, so the server's districts start at position 1, and
        // position 2 is the second district, with id 12.
        assertEquals(SelectItem.DEFAULT_RANGE.getLabel(), ((SelectItem) adapter.getItem(0)).getLabel());
        assertEquals("12", pick(range, 2).getId());

        // The sort picker is built without extras and fills its grid at once, so no wait is needed
        // before picking.
        GKSelectSortPager sort = Robolectric.buildActivity(GKSelectSortPager.class,
                new Intent(RuntimeEnvironment.getApplication(), GKSelectSortPager.class)).setup().get();
        assertEquals(SelectItem.SORT_SALARY.getId(), pick(sort, 1).getId());
    }
}
