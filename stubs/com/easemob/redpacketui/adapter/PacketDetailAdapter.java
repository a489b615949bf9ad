// Stand-in for the red packet UI library (com.easemob.redpacketui.adapter.PacketDetailAdapter): a group
// packet's header, its detail rows, a loading row (itemType 2) and a closing row (itemType 3).
package com.easemob.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketui.R;

import java.util.ArrayList;
import java.util.List;

public class PacketDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final String msgDirect;
    private final List<RedPacketInfo> items = new ArrayList<RedPacketInfo>();

    public PacketDetailAdapter(Context context, String msgDirect) {
        this.context = context;
        this.msgDirect = msgDirect;
    }

    public void setHeader(RedPacketInfo header) {
        header.itemType = 0;
        items.add(0, header);
        notifyDataSetChanged();
    }

    public void addDetails(List<RedPacketInfo> details) {
        if (details != null) {
            items.addAll(details);
            notifyDataSetChanged();
        }
    }

    public void addItem(RedPacketInfo item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public RedPacketInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.rp_row_padding);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RedPacketInfo item = items.get(position);
        TextView row = (TextView) holder.itemView;
        switch (item.itemType) {
            case 0:
                row.setText(context.getString("SEND".equals(msgDirect) ? R.string.rp_detail_head_sent
                        : R.string.rp_detail_head_received, item.totalCount, item.myAmount == null ? "" : item.myAmount));
                break;
            case 2:
                row.setText(R.string.rp_detail_loading);
                break;
            case 3:
                row.setText(R.string.rp_detail_closing);
                break;
            default:
                row.setText(item.toNickName + "  " + item.redPacketAmount);
                break;
        }
    }
}
