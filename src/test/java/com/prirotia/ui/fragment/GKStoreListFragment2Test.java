/*
 * Drives GKStoreListFragment2 inside a Robolectric host activity against the SearchServer rule,
 * covering the folded store list and its paging, the ad posters and the long-press removal of
 * favourites. Each test hosts the fragment with show and reaches its StoreListExAdapter through
 * the list view. It polls with await because the fragment's loads finish asynchronously. The first
 * test overwrites the static GKApi.GET_JOB_LIST_FOLDING, which the whole run shares, and ends with
 * GKApi.setHost. The second logs in and adds favourites through call before the fragment exists,
 * so its first load already holds them.
 */
package com.prirotia.ui.fragment;

import static com.prirotia.ui.activity2.UserServer.await;
import static com.prirotia.ui.activity.SearchServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hyphenate.easeui.http.GKApi;
import com.prirotia.R;
import com.prirotia.adapter.StoreListExAdapter;
import com.prirotia.ui.activity.GKAdPosterDetailPager;
import com.prirotia.ui.activity.SearchServer;
import com.prirotia.view.GKAutoScrollPoster;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GKStoreListFragment2Test {

    /**
     * As a JUnit rule field it is built again for each test, because JUnit makes a new test
     * instance per method; call, find and login all go to it.
     */
    @Rule
    public final SearchServer mServer = new SearchServer();

    private static GKStoreListFragment2 show(int mode) {
        // setup() takes the host through create, start and resume, so the fragment attaches to a
        // live activity; commitNow adds it synchronously, so getView is not null when show
        // returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GKStoreListFragment2 fragment = GKStoreListFragment2.newInstance(mode);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static StoreListExAdapter adapter(GKStoreListFragment2 fragment) {
        // Requires the fragment's view to hold an ExpandableListView with id android.R.id.list
        // whose adapter is a StoreListExAdapter; any other adapter type fails the cast.
        return (StoreListExAdapter) ((ExpandableListView) fragment.getView().findViewById(android.R.id.list))
                .getExpandableListAdapter();
    }

    /** Every job under a store group is that store's. */
    private static void assertChildrenOwnStores(StoreListExAdapter stores) throws Exception {
        // For every group i, each child's store.id must equal the group's own id; a group with no
        // children passes without a check.
        for (int i = 0; i < stores.getGroupCount(); i++) {
            for (int j = 0; j < stores.getChildrenCount(i); j++) {
                assertEquals(stores.getGroup(i).getString("id"), stores.getChild(i, j).getJSONObject("store").getString("id"));
            }
        }
    }

    @Test
    public void foldedListLoadsMoreStoresAndShowsThePosters() throws Exception {
        // page_size=2 makes a page hold two stores, so the onLoadMore call below visibly adds
        // groups.
        GKApi.GET_JOB_LIST_FOLDING = GKApi.HOST + "job/list/folding?page=1&page_size=2";
        GKStoreListFragment2 fragment = show(GKStoreListFragment2.MODE_LIST);
        StoreListExAdapter stores = adapter(fragment);
        await(() -> stores.getGroupCount() == 3); // the first load: the default city's jobs, not folded
        // Only the new filter plus doSearch triggers the refetch; the wait below needs both group
        // mode and exactly two groups, so the earlier three-group unfolded list cannot satisfy it.
        fragment.setFilter().setCityId("310000").setSortType(0);
        fragment.doSearch(true, true);
        await(() -> stores.getMode() == StoreListExAdapter.MODE_GROUP && stores.getGroupCount() == 2);
        assertChildrenOwnStores(stores);

        // Asks for the next page; the group count moves from 2 to 3, and the store check runs
        // again over the appended data.
        fragment.onLoadMore(null);
        await(() -> stores.getGroupCount() == 3);
        assertChildrenOwnStores(stores);
        // Sums exactly the three groups' children: four jobs in total once both pages are in.
        assertEquals(4, stores.getChildrenCount(0) + stores.getChildrenCount(1) + stores.getChildrenCount(2));

        List<JSONObject> ads = new ArrayList<>();
        // Takes the first ad the server lists for city 310000, the same city the filter uses.
        ads.add(call("GET", "advertisement/list?city=310000", null).getJSONArray("results").getJSONObject(0));
        fragment.updateAdInfo(ads);
        GKAutoScrollPoster posters = fragment.getView().findViewById(R.id.ad_viewpager);
        assertEquals(View.VISIBLE, posters.getVisibility());
        assertEquals(1, posters.getAdapter().getCount());
        // A click on the poster view must start GKAdPosterDetailPager; getNextStartedActivity pops
        // that recorded intent.
        fragment.onClick(posters);
        assertEquals(GKAdPosterDetailPager.class.getName(), shadowOf(fragment.getActivity())
                .getNextStartedActivity().getComponent().getClassName());
        GKApi.setHost(GKApi.HOST);
    }

    @Test
    public void favouritesAreRemovedByALongPress() throws Exception {
        // Logs in before the fragment is created, so the favourites call below and the fragment's
        // own load both use this user.
        SearchServer.login("13900000001");
        // Adds two favourites, jobs "1" and "3", which the list shows as two groups.
        call("POST", "favorites", "{\"job\":\"1\",\"action\":1}");
        call("POST", "favorites", "{\"job\":\"3\",\"action\":1}");
        GKStoreListFragment2 fragment = show(GKStoreListFragment2.MODE_COLLECTION);
        StoreListExAdapter favourites = adapter(fragment);
        await(() -> favourites.getGroupCount() == 2);

        ExpandableListView list = fragment.getView().findViewById(android.R.id.list);
        // Calling the listener directly with position 0 acts as a long press on the first row
        // without any touch events; the view argument is null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // find searches the newest dialog's view tree for the view whose text is "确定"; null means
        // the dialog has no such button.
        View confirm = SearchServer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertNotNull(confirm);
        confirm.performClick();
        await(() -> favourites.getGroupCount() == 1);
        // Only the group with id "1" is left, so the long-pressed first row was the other
        // favourite.
        assertEquals("1", favourites.getGroup(0).getString("id"));
        // getGroupView with a null convertView inflates a fresh row, so the label reflects the
        // remaining item's data rather than a recycled view.
        assertEquals("月薪", ((TextView) favourites.getGroupView(0, false, null, list).findViewById(R.id.salary_type_label)).getText().toString());
        // The server's count shows the removal reached the server and not only the adapter.
        assertEquals(1, call("GET", "favorites", null).getInt("count"));
    }
}
