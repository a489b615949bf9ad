/*
 * Generic RecyclerView adapter over a list of items: it wraps each view a subclass creates in a
 * ViewHolderHelper and hands each item, with its position, to the subclass's bind method.
 */
package com.prirotia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 快速通用的RecyclerView.Adapter封装
 *
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {

    protected Context mContext;

    protected LayoutInflater mLayoutInflater;

    protected List<T> mDataList;

    public BaseRecyclerAdapter(Context pContext, List<T> pDataList) {
        mContext = pContext;
        mLayoutInflater = LayoutInflater.from(pContext);
        mDataList = pDataList;
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderHelper(createView(mLayoutInflater, parent, viewType));
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        // The adapter position indexes the list directly, so the list and the reported count must
        // stay in step.
        bind(holder, mDataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind call reaches mDataList.get on it.
        return mDataList == null ? 0 : mDataList.size();
    }

    protected abstract View createView(LayoutInflater layoutInflater, ViewGroup parent, int viewType);

    protected abstract void bind(ViewHolderHelper holder, T model, int position);
}
