/*
 * Shows the paged list of one group red packet's entries. newInstance packs the head info, the
 * page info and the first list into arguments; initViews unpacks them, works out the page count,
 * fills the adapter and attaches a scroll listener that loads more pages through the presenter.
 * The scroll listener reads and changes the package-visible paging fields directly. Results come
 * back through showGroupPacketDetail or showDetailError, and both clear the loading state. A row
 * of item type 3 is added once the last page is shown, for a "rand" packet with a non-empty
 * myAmount.
 */
package com.easemob.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.callback.PacketDetailCallback;
import com.easemob.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.PacketDetailAdapter;
import com.easemob.redpacketui.callback.RecyclerItemClickListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.easemob.redpacketui.ui.base.RPBaseFragment;
import com.easemob.redpacketui.utils.PageCalculator;

import java.util.ArrayList;
import java.util.HashMap;

public class PacketDetailFragment extends RPBaseFragment implements PacketDetailCallback {
    RedPacketInfo packetInfo;
    private ArrayList<RedPacketInfo> detailList;
    private String msgDirect;
    String toNickname, toAvatar;
    /**
     * 记录已加载的页数
     */
    int currentPage = 1;
    /**
     * 获取红包详情起始的偏移值
     */
    int offset = 0;

    /**
     * 需要加载的分页大小
     */
    int pageLength = 12;
    /**
     * Stays 0 until initViews sets it. With currentPage starting at 1, no page can load before
     * then.
     */
    int pageCount = 0;
    LinearLayoutManager layoutManager;
    PacketDetailAdapter adapter;
    /**
     * True while a page request is pending and a loading row of item type 2 sits at the end of the
     * adapter. The scroll listener sets it and both result callbacks clear it.
     */
    boolean loading;

    public PacketDetailFragment() {
        // Required empty public constructor
    }

    /**
     * 根据红包详情数据创建页面
     */
    public static PacketDetailFragment newInstance(HashMap<String, Object> map, String msgDirect, String toNickname,
            String toAvatar) {
        PacketDetailFragment fragment = new PacketDetailFragment();
        Bundle args = new Bundle();
        // The map must hold "head", "page" and "list" entries of these types, or the casts fail. A
        // missing key puts null into the arguments.
        RedPacketInfo info = (RedPacketInfo) map.get("head");
        PageInfo pageInfo = (PageInfo) map.get("page");
        ArrayList<RedPacketInfo> dataList = (ArrayList<RedPacketInfo>) map.get("list");
        args.putParcelable("money_detail", info);
        args.putParcelable("page_info", pageInfo);
        args.putParcelableArrayList("detail_list", dataList);
        args.putString("msg_direct", msgDirect);
        args.putString("to_nickname", toNickname);
        args.putString("to_avatar", toAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_packet_detail;
    }

    @Override protected View getContentView() {
        return null;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_detail");
            detailList = getArguments().getParcelableArrayList("detail_list");
            msgDirect = getArguments().getString("msg_direct");
            toNickname = getArguments().getString("to_nickname");
            toAvatar = getArguments().getString("to_avatar");
            PageInfo pageInfo = getArguments().getParcelable("page_info");
            // With no page info, offset 0 and the default length 12 are used.
            offset = (pageInfo == null) ? 0 : pageInfo.offset;
            pageLength = (pageInfo == null) ? 12 : pageInfo.length;
            // The arguments must carry "money_detail". The receiver's name and avatar are copied
            // onto that info before it becomes the adapter header.
            packetInfo.toNickName = toNickname;
            packetInfo.toAvatarUrl = toAvatar;
        }
        // The page count depends only on the total count. pageLength from the page info is not
        // passed in.
        pageCount = PageCalculator.getInstance().calculatePageCount(packetInfo.totalCount);
        RecyclerView moneyDetailList = (RecyclerView) rootView.findViewById(R.id.money_detail_list);
        moneyDetailList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        moneyDetailList.setLayoutManager(layoutManager);
        adapter = new PacketDetailAdapter(context, msgDirect);
        adapter.setHeader(packetInfo);
        adapter.addDetails(detailList);
        if (!TextUtils.isEmpty(packetInfo.myAmount)) {
            // The type 3 row is added here only when the first page is already the last, e.g.
            // pageCount 1. Otherwise showGroupPacketDetail adds it when the last page arrives.
            if (currentPage == pageCount && packetInfo.groupMoneyType.equals("rand")) {
                RedPacketInfo redPacketInfo = new RedPacketInfo();
                redPacketInfo.itemType = 3;
                adapter.addItem(redPacketInfo);
            }
        }
        moneyDetailList.setAdapter(adapter);
        // Only the scroll listener holds the presenter, so every later page request goes through
        // it.
        final PacketDetailPresenter presenter = new PacketDetailPresenter(context, this);
        moneyDetailList.addOnScrollListener(new PacketDetailScrollListener(this, presenter));
        moneyDetailList.addOnItemTouchListener(new RecyclerItemClickListener(context, new PacketDetailTouchListener(
                this)));
    }

    @Override
    public void showSinglePacketDetail(RedPacketInfo info) {

    }

    @Override
    public void showGroupPacketDetail(HashMap<String, Object> map, String msgDirect, String toNickname, String toAvatar) {
        // offset and pageLength are replaced by the returned page values, overwriting the offset
        // the scroll listener advanced.
        ArrayList<RedPacketInfo> dataList = (ArrayList<RedPacketInfo>) map.get("list");
        PageInfo page = (PageInfo) map.get("page");
        offset = page.offset;
        pageLength = page.length;
        // During a scroll load the last row is the type 2 loading row. It is removed before the
        // new rows are added, so it does not stay among them.
        if (!loading) {
            adapter.addDetails(dataList);
        } else {
            adapter.removeItem(adapter.getItemCount() - 1);
            adapter.addDetails(dataList);
        }
        loading = false;
        if (!TextUtils.isEmpty(packetInfo.myAmount)) {
            if (currentPage == pageCount && packetInfo.groupMoneyType.equals("rand")) {
                RedPacketInfo redPacketInfo = new RedPacketInfo();
                redPacketInfo.itemType = 3;
                adapter.addItem(redPacketInfo);
            }
        }
    }

    @Override
    public void showDetailError(String code, String msg) {
        showToast(msg);
        if (loading) {
            // The scroll-triggered page failed: its loading row goes and the page and offset step
            // back, so the next scroll to the end asks for the page again.
            adapter.removeItem(adapter.getItemCount() - 1);
            currentPage = currentPage - 1;
            offset = offset - 12;
            loading = false;
        }
    }


}
