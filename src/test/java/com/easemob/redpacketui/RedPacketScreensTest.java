/*
 * Runs the red packet screens under Robolectric with no payment token, so each screen shows the
 * "service not open" toast while still rendering its content. The transfer screens, the transfer
 * detail and the wallet balance are checked. So is paging in the group packet detail list, where a
 * failed page load must leave the list unchanged and be asked for again on the next scroll to the
 * end.
 */
package com.easemob.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketui.adapter.PacketDetailAdapter;
import com.easemob.redpacketui.ui.activity.RPChangeActivity;
import com.easemob.redpacketui.ui.activity.RPTransferActivity;
import com.easemob.redpacketui.ui.activity.RPTransferDetailActivity;
import com.easemob.redpacketui.ui.fragment.PacketDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** The red packet screens against the payment service stand-in, which gives no token (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class RedPacketScreensTest {

    /**
     * Builds the launch Intent every red packet screen reads: the packet info under
     * red_packet_info and a TokenData with only appUserId set.
     */
    private static Intent start(Class<?> screen, RedPacketInfo info) {
        TokenData token = new TokenData();
        token.appUserId = "u1";
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("red_packet_info", info).putExtra("token_data", token);
    }

    @Test
    public void transferScreensOpenAndShowTheServiceUnpaid() {
        RedPacketInfo info = new RedPacketInfo();
        info.toNickName = "小王";
        // setup takes the screen through create, start and resume, which is where it asks for the
        // token and shows the toast.
        RPTransferActivity transfer = Robolectric.buildActivity(RPTransferActivity.class, start(RPTransferActivity.class, info)).setup().get();
        assertEquals("红包服务未开通", ShadowToast.getTextOfLatestToast());
        assertEquals("小王", ((TextView) transfer.findViewById(R.id.rp_transfer_receiver)).getText().toString());
        // The title's subtitle is hidden on the transfer screen. Tapping the left title button
        // finishes it.
        assertEquals(View.GONE, transfer.findViewById(R.id.rp_title_subtitle).getVisibility());
        transfer.findViewById(R.id.rp_title_left).performClick();
        assertTrue(transfer.isFinishing());

        // The same info object is reused. A RECEIVE direction should make the detail show a plus
        // sign before the amount.
        info.moneyMsgDirect = "RECEIVE";
        info.redPacketAmount = "8.00";
        info.transferTime = "2026-12-14 10:00";
        RPTransferDetailActivity detail = Robolectric.buildActivity(RPTransferDetailActivity.class,
                start(RPTransferDetailActivity.class, info)).setup().get();
        assertEquals("+", ((TextView) detail.findViewById(R.id.tv_transfer_detail_add)).getText().toString());
        assertEquals("8.00", ((TextView) detail.findViewById(R.id.tv_transfer_detail_money)).getText().toString());
        assertEquals("2026-12-14 10:00", ((TextView) detail.findViewById(R.id.tv_transfer_detail_time)).getText().toString());
        // The change link starts the wallet screen. Its Intent is taken from the shadow and used
        // to build that screen, whose balance reads 0.00 with no service.
        detail.findViewById(R.id.tv_transfer_detail_change).performClick();
        Intent change = shadowOf(detail).getNextStartedActivity();
        RPChangeActivity wallet = Robolectric.buildActivity(RPChangeActivity.class, change).setup().get();
        assertEquals("0.00", ((TextView) wallet.findViewById(R.id.rp_change_balance)).getText().toString());
    }

    @Test
    public void groupPacketDetailAsksForTheNextPageAtTheEndAndShowsTheServiceUnpaid() {
        RedPacketInfo head = new RedPacketInfo();
        head.redPacketId = "p1";
        // A total of 20 with a first page of 12 rows leaves a second page to load.
        head.totalCount = 20;
        head.myAmount = "1.00";
        head.groupMoneyType = "rand";
        PageInfo page = new PageInfo();
        page.length = 12;
        ArrayList<RedPacketInfo> rows = new ArrayList<RedPacketInfo>();
        for (int i = 0; i < 12; i++) {
            RedPacketInfo row = new RedPacketInfo();
            row.toNickName = "人" + i;
            row.redPacketAmount = "0.10";
            rows.add(row);
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("head", head);
        map.put("page", page);
        map.put("list", rows);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PacketDetailFragment.newInstance(map, "RECEIVE", "小王", "")).commitNow();
        RecyclerView list = host.findViewById(R.id.money_detail_list);
        PacketDetailAdapter adapter = (PacketDetailAdapter) list.getAdapter();
        assertEquals(13, adapter.getItemCount()); // header and the first page; page 2 of 2 is still to come

        // The RecyclerView needs a real size before it lays out rows and reacts to scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Scrolling far past the content reaches the last row, which should trigger the load of
        // the next page.
        list.scrollBy(0, 100000);
        assertEquals("红包服务未开通", ShadowToast.getTextOfLatestToast());
        // the failed page takes its loading row away, and the next scroll to the end asks again
        assertEquals(13, adapter.getItemCount());
        // Counts the toasts so far, scrolls back a little and then to the end again. A new toast
        // shows that the second page was requested again.
        int asked = ShadowToast.shownToastCount();
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        assertTrue(ShadowToast.shownToastCount() > asked);
    }
}
