/*
 * Checks that the work-time list adapter binds each row's check box from its own slot's selection,
 * so a row view that is reused for another slot never carries over that slot's tick.
 */
package com.prirotia.ui.activity2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.prirotia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apply sheet that picks the work time slots. */
@RunWith(RobolectricTestRunner.class)
public class GKUserWorkTimePagerTest {

    @Test
    public void aReusedRowShowsTheCheckOfItsOwnSlot() {
        // The extra is a JSON array of slots, each with an id; the second slot has no head_line.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GKUserWorkTimePager.class)
                .putExtra("select_work_time", "[{\"id\":\"5\",\"head_line\":\"早班\"},{\"id\":\"6\",\"body\":\"晚班\"}]");
        GKUserWorkTimePager a = Robolectric.buildActivity(GKUserWorkTimePager.class, it).setup().get();
        ListView list = a.findViewById(R.id.time_list_view);
        View row = list.getAdapter().getView(0, null, list);
        CheckBox check = row.findViewById(R.id.check_btn);
        // The click ticks slot 5 only, and the same View is then rebound to slot 6 and back again,
        // as ListView recycling would do.
        check.performClick();
        // the list reuses the row of slot 5 for slot 6, which is not picked, and back
        list.getAdapter().getView(1, row, list);
        assertFalse(check.isChecked());
        list.getAdapter().getView(0, row, list);
        assertTrue(check.isChecked());
    }
}
