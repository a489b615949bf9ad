/*
 * Tests the first search screen and its fragment against the SearchServer rule's data, running
 * under MainApplication. pickWith plays a picker round trip by hand: it takes the intent the pager
 * started for a result, builds that activity, picks a grid item (the brand picker also needs its
 * confirm button) and hands the picker's result code and intent back to the pager. jobCount counts
 * only job rows, leaving out header and footer rows. The tests mix real sleeps, for answers coming
 * in on server threads, with idling the main looper for posted and delayed work.
 */
package com.prirotia.ui.activity;

import static com.prirotia.ui.activity2.UserServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotia.MainApplication;
import com.prirotia.R;
import com.prirotia.entity.SelectItem;
import com.prirotia.ui.fragment.GKStoreListFragment;
import com.hyphenate.easeui.cache.ACache;
import com.gikoo5lib.widget.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GKMainSearchPagerTest {

    @Rule
    public final SearchServer mServer = new SearchServer();

    /** Taps the button, runs the picker it starts, picks the item and hands its result back. */
    private static void pickWith(GKMainSearchPager pager, int button, int gridId, int position) throws Exception {
        pager.findViewById(button).performClick();
        // Robolectric records the start instead of launching it, so the picker is built from the
        // class name of the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        GridView grid = picker.findViewById(gridId);
        // Waits until the grid has an item at the position, since the picker's items load
        // asynchronously.
        await(() -> grid.getAdapter().getCount() > position);
        grid.performItemClick(null, position, position);
        // Only the brand picker needs the confirm tap; the other pickers return on the item click.
        if (gridId == R.id.brand_gridview) {
            picker.findViewById(R.id.confirm_btn).performClick();
        }
        shadowOf(pager).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static int jobCount(ListView list) {
        // Example: an adapter of 5 with one header and one footer gives 3 jobs.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void adsThatComeAfterTheScreenClosedAreDropped() throws Exception {
        ActivityController<GKMainSearchPager> pager = Robolectric.buildActivity(GKMainSearchPager.class).setup();
        GKStoreListFragment fragment = (GKStoreListFragment) pager.get().getSupportFragmentManager().getFragments().get(0);
        fragment.changeCity("310000");
        fragment.loadAdInfo();
        // The main looper is not idled until after destroy, so the ad answer's delivery stays
        // queued until the screen is gone.
        Thread.sleep(500); // the ads are in, waiting for the main thread
        pager.pause().stop().destroy();
        // Running the queued delivery after destroy must store nothing under ad_show_data.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ACache.get(RuntimeEnvironment.getApplication()).getAsJSONObject("ad_show_data"));
    }

    @Test
    public void pickersNarrowTheSearchAndAPullRefreshesIt() throws Exception {
        // Seeding the current city makes the screen start with that city's name on the location
        // button.
        ACache.get(RuntimeEnvironment.getApplication()).put("current_city", new SelectItem("310000", "上海", null));
        GKMainSearchPager pager = Robolectric.buildActivity(GKMainSearchPager.class).setup().get();
        assertEquals("上海", ((TextView) pager.findViewById(R.id.main_location_btn)).getText().toString());

        // the answers of the job list: the new city's delayed auto refresh asks once more, and its answer
        // is in before a brand is picked
        ListView list = pager.findViewById(R.id.city_list);
        // A one-element array lets the anonymous observer count adapter changes; each change is
        // one answer of the job list.
        int[] answers = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        pickWith(pager, R.id.main_location_btn, R.id.gridview, 1);
        assertEquals("北京", ((TextView) pager.findViewById(R.id.main_location_btn)).getText().toString());
        // Advancing 300 ms fires the delayed auto refresh that the comment above describes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> answers[0] == 2);
        // Three jobs in the new city before any brand is picked.
        assertEquals(3, jobCount(list));

        pickWith(pager, R.id.city_filter_btn, R.id.brand_gridview, 0);
        await(() -> jobCount(list) == 1);
        // Index getHeaderViewsCount() is the first job row, just past the headers.
        JSONObject job = (JSONObject) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("鲜茶坊王府井店", job.getJSONObject("store").getString("name"));

        // the filter's delayed auto refresh runs, its answer comes in and the header closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first idle fires the delayed refresh, the real sleep lets its answer arrive off the
        // main thread, and the second idle delivers it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GKStoreListFragment fragment = (GKStoreListFragment) pager.getSupportFragmentManager().getFragments().get(0);
        // Emptying the page leaves the pull with no jobs, so a count of 1 afterwards can only come
        // from the refresh.
        fragment.setPageEmpty();
        assertEquals(0, jobCount(list));
        PtrFrameLayout ptr = pager.findViewById(R.id.city_list_ptr_frame);
        // The frame is measured and laid out by hand at 480 by 800, so the drag has real sizes to
        // work against.
        ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ptr.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Drags down from y 10 to 1000 in steps of 50, 990 pixels in all, then lifts.
        for (int y = 60; y <= 1000; y += 50) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The refresh must both show the list and fill it again with the single filtered job.
        await(() -> list.getVisibility() == View.VISIBLE && jobCount(list) == 1);
        assertEquals(1, jobCount(list));
    }
}
