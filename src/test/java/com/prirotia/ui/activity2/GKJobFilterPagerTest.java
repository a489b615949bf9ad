/*
 * Drives the job filter page with SearchServer as its rule. It starts from a filter with city
 * 310000 and brand 2, waits for brands and areas to load, and changes every section. It then
 * checks the FilterItem returned with RESULT_OK.
 */
package com.prirotia.ui.activity2;

import static com.prirotia.ui.activity2.UserServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.entity.FilterItem;
import com.prirotia.ui.activity.SearchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GKJobFilterPagerTest {

    @Rule
    public final SearchServer mServer = new SearchServer();

    @Test
    public void doneReturnsTheEditedFilter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GKJobFilterPager.class)
                .putExtra("filter_type", GKJobFilterPager.FILTER_TYPE_LIST)
                .putExtra("filter_extra", new FilterItem().setCityId("310000").setBrandIds("2"));
        GKJobFilterPager pager = Robolectric.buildActivity(GKJobFilterPager.class, intent).setup().get();
        GridView brands = pager.findViewById(R.id.grand_gridview);
        ViewGroup areas = pager.findViewById(R.id.view_text_wrap);
        // Three brands and two trading areas come from the server; clicks made before both have
        // loaded would hit empty lists.
        await(() -> brands.getAdapter().getCount() == 3 && areas.getChildCount() == 2);

        // Expected to give sort type 1.
        pager.findViewById(R.id.filter_sort_3).performClick();
        ((EditText) pager.findViewById(R.id.edt_money)).setText("20");
        pager.findViewById(R.id.ll_money_type).performClick();
        // The unit picker is the latest dialog; choosing per hour sets the label and salary type
        // 1.
        Dialog unitDialog = ShadowDialog.getLatestDialog();
        unitDialog.findViewById(R.id.type_hour).performClick();
        assertEquals("元/时", ((TextView) pager.findViewById(R.id.tv_money_type_set)).getText().toString());
        // filter_type_2 is expected to give position type "1".
        pager.findViewById(R.id.filter_type_2).performClick();
        // Clicking the first brand adds its id after the preset 2, giving "2,1".
        brands.performItemClick(null, 0, 0);
        // Tapping the first area sets trading area "101".
        areas.getChildAt(0).findViewById(R.id.tv_item).performClick();
        // Done ends the page with the result intent checked below.
        pager.findViewById(R.id.tv_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        FilterItem filter = (FilterItem) shadowOf(pager).getResultIntent()
                .getSerializableExtra(GKJobFilterPager.FILTER_RESULT_DATA);
        assertEquals(1, filter.getSortType());
        assertEquals(1, filter.getSalaryType());
        assertEquals("20", filter.getSalaryValue());
        assertEquals("1", filter.getPositionType());
        assertEquals("2,1", filter.getBrandIds());
        assertEquals("101", filter.getTradingArea());
    }
}
