/*
 * Checks that choosing a typed suggestion on the second search screen runs a job search in the
 * city handed in through the jump_search_filter extra, against the SearchServer rule's data. The
 * suggestions adapter is polled until the server's three matches arrive, the wanted item's
 * position is found, and the click listener is called directly with it. The expandable job list
 * must then hold one group, for the expected position and store.
 */
package com.prirotia.ui.activity;

import static com.prirotia.ui.activity2.UserServer.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.prirotia.R;
import com.prirotia.entity.FilterItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKMainSearchPager2Test {

    /**
     * A JUnit rule, so its set-up and clean-up run around each test.
     */
    @Rule
    public final SearchServer mServer = new SearchServer();

    @Test
    public void aTappedSuggestionSearchesTheFilterCity() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GKMainSearchPager2.class)
                .putExtra("jump_search_filter", new FilterItem().setCityId("310000"));
        GKMainSearchPager2 pager = Robolectric.buildActivity(GKMainSearchPager2.class, intent).setup().get();
        AutoCompleteTextView edit = pager.findViewById(R.id.main_search_edit);
        edit.setText("茶");
        ListAdapter suggestions = edit.getAdapter();
        await(() -> suggestions.getCount() == 3);
        int tea = 0;
        // Finds the item by its text, so the test does not depend on the order of the suggestions.
        while (!"茶饮师".equals(suggestions.getItem(tea))) {
            tea++;
        }

        // Calls the listener with null parent and view, so the handler may use only the position
        // and id.
        edit.getOnItemClickListener().onItemClick(null, null, tea, tea);
        ExpandableListAdapter jobs = ((ExpandableListView) pager.findViewById(android.R.id.list)).getExpandableListAdapter();
        await(() -> jobs.getGroupCount() > 0);
        assertEquals(1, jobs.getGroupCount());
        JSONObject job = (JSONObject) jobs.getGroup(0);
        assertEquals("茶饮师", job.getJSONObject("position").getString("name"));
        assertEquals("鲜茶坊南京东路店", job.getJSONObject("store").getString("name"));
    }
}
