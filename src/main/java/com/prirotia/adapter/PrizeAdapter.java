/*
 * Shows a RecyclerView list of prize entries, each a JSON object with a brand logo, store,
 * position, creation time and a received flag. Each row fills its labels from the object. A
 * received prize opens a viewer page that carries the whole object as a string extra. A prize not
 * yet received shows a confirmation dialog first, and its confirm button opens another page with
 * only the prize id.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirotia.R;
import com.prirotia.ui.activity2.GKOpenPrizePager;
import com.prirotia.ui.activity2.GKPrizeViewerPager;
import com.prirotia.utils.DateUtils;
import com.hyphenate.easeui.utils.GKUtils;
import com.prirotia.utils.ImageUtils;
import com.gikoo5lib.material.dialog.SweetAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference; a null list counts as zero items.
     */
    private List<JSONObject> mDataList;

    public PrizeAdapter(Context pContext, List<JSONObject> pDataList) {
        mContext = pContext;
        mDataList = pDataList;
        mLayoutInflater = LayoutInflater.from(pContext);
    }

    @Override
    public PrizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mLayoutInflater.inflate(R.layout.gk_layout_prize_item, parent, false);
        return new PrizeViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void onBindViewHolder(PrizeViewHolder holder, int position) {
        JSONObject data = mDataList.get(position);
        holder.bind(data);
    }

    public static class PrizeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so all holders share one options object, and it is rebuilt each time a holder is
         * constructed.
         */
        private static DisplayImageOptions imageOption;
        private ImageView brandImage;
        private TextView storeName;
        private TextView positionName;
        private TextView timeLabel;
        private View dotView;
        private TextView statusLabel;

        public PrizeViewHolder(View itemView) {
            super(itemView);
            imageOption = ImageUtils.getDefaultOptionsBuilder(R.drawable.ic_launcher).build();
            brandImage = (ImageView) itemView.findViewById(R.id.brand_logo);
            storeName = (TextView) itemView.findViewById(R.id.store_name);
            positionName = (TextView) itemView.findViewById(R.id.position_name);
            timeLabel = (TextView) itemView.findViewById(R.id.create_time);
            dotView = itemView.findViewById(R.id.dot_view);
            statusLabel = (TextView) itemView.findViewById(R.id.status_label);
        }

        /**
         * Both branches set the dot, the status text and the click listener, so a recycled row
         * never keeps the state of the prize it showed before.
         */
        public void bind(final JSONObject data) {
            ImageLoader.getInstance().displayImage(data.optString("logo"), brandImage, imageOption);
            storeName.setText(data.optString("store_name"));
            positionName.setText(data.optString("position_name"));
            timeLabel.setText(DateUtils.format("HH:mm a",
                    DateUtils.parse("yyyy-MM-dd HH:mm:SS", data.optString("create_time"))));
            // optBoolean gives false when received is missing, so such rows take the unreceived
            // branch.
            boolean received = data.optBoolean("received");
            if (received) {
                statusLabel.setText("查看兑奖码");
                dotView.setVisibility(View.VISIBLE);
                // The click listener captures this row's data, so it opens the prize that is bound
                // now.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action is skipped whenever GKUtils.isViolentClick returns true.
                        if (!GKUtils.isViolentClick()) {
                            Intent it = new Intent(itemView.getContext(),GKPrizeViewerPager.class);
                            it.putExtra("param_prize_info",data.toString());
                            itemView.getContext().startActivity(it);
                        }

                    }
                });
            } else {
                dotView.setVisibility(View.GONE);
                statusLabel.setText("我确认已入职");
                // An unreceived prize asks for confirmation first; only the confirm button leads
                // on to the next page.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!GKUtils.isViolentClick()) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(itemView.getContext());
                            sweetAlertDialog.showContentText(true);
                            // optString returns an empty string for a missing brand_name, which
                            // leaves the %s slot in the message blank.
                            sweetAlertDialog.setContentText(String.format("确认入职后，您申请的%s其他门店的店长会同时收到您入职的通知。",data.optString("brand_name")));
                            sweetAlertDialog.setCancelText("再看看");
                            sweetAlertDialog.setConfirmText("好的");
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The dialog is dismissed before the next page starts, and
                                    // that page receives only the prize id as a string.
                                    sweetAlertDialog.dismiss();
                                    Intent it = new Intent(itemView.getContext(), GKOpenPrizePager.class);
                                    it.putExtra("id",data.optString("id"));
                                    itemView.getContext().startActivity(it);
                                }
                            });
                            sweetAlertDialog.show();
                        }
                    }
                });
            }
        }
    }

}
