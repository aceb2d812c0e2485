package com.bytedance.read.widget.recycler;

import android.view.View;

import com.bytedance.read.base.recycler.BaseViewHolder;

/**
 * Row of {@link RecyclerViewAdapter}: a {@link BaseViewHolder} that finds views in its row.
 */
public abstract class RecyclerViewHolder<T> extends BaseViewHolder<T> {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }
}
