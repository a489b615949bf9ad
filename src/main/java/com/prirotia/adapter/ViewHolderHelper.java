/*
 * Holds a row view for a RecyclerView adapter and adds nothing to the base ViewHolder.
 */
package com.prirotia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * BaseRecyclerAdapter 的 ViewHolder
 */
public class ViewHolderHelper extends RecyclerView.ViewHolder {

    public ViewHolderHelper(View itemView) {
        super(itemView);
    }
}
