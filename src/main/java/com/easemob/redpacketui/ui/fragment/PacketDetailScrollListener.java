/*
 * Drives paging for PacketDetailFragment. On each scroll it checks whether the last row is
 * visible; if so, it advances the fragment's page and offset, adds a loading row and asks the
 * presenter for the next page. It works directly on the fragment's package-visible fields, and the
 * fragment's result callbacks complete or undo the state set here.
 */
package com.easemob.redpacketui.ui.fragment;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkStatusUtils;
import android.support.v7.widget.RecyclerView;

class PacketDetailScrollListener extends RecyclerView.OnScrollListener {
    final PacketDetailFragment fragment;

    final PacketDetailPresenter presenter;

    PacketDetailScrollListener(PacketDetailFragment fragment, PacketDetailPresenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
    }

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The loading flag blocks repeat requests while one is pending. The added loading row also
        // moves the end, so the last-visible test must match again on a new row.
        if (!fragment.loading && (fragment.layoutManager.findLastVisibleItemPosition() == fragment.adapter.getItemCount() - 1)) {
            // Only mostly vertical scrolls count. dx 3, dy 5 gives 25 > 9 and goes on; a pure
            // horizontal move gives 0 > 9 and stops.
            if (dy * dy > dx * dx) {
                // Stops at the last page, so scrolling past the end adds no loading row.
                if (fragment.currentPage < fragment.pageCount) {
                    fragment.currentPage = fragment.currentPage + 1;
                    // The offset grows by a fixed 12 per page whatever pageLength holds, e.g. 0
                    // becomes 12 for page 2.
                    fragment.offset = fragment.offset + 12;
                    RedPacketInfo redPacketInfo = new RedPacketInfo();
                    redPacketInfo.itemType = 2;
                    fragment.adapter.addItem(redPacketInfo);
                    fragment.loading = true;

                    // With no connection no request is sent, so the row, page and offset are
                    // rolled back here at once instead of waiting for a callback.
                    if (NetworkStatusUtils.isNetworkConnected(fragment.context)) {
                        presenter.getMoneyDetail(fragment.packetInfo, fragment.offset, fragment.pageLength);
                    } else {
                        fragment.showToast(fragment.getString(R.string.no_network_connected));
                        fragment.adapter.removeItem(fragment.adapter.getItemCount() - 1);
                        // 未发起请求，回退页数与偏移值
                        fragment.currentPage = fragment.currentPage - 1;
                        fragment.offset = fragment.offset - 12;
                        fragment.loading = false;

                    }
                }
            }
        }
    }
}
