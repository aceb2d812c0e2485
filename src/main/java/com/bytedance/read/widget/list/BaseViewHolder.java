/*
 * Stores the item and position from the latest bindItem call so handlers can read them later, and
 * leaves filling the views to bind.
 */
package com.bytedance.read.widget.list;

import android.view.View;

/**
 * Row of {@link BaseListAdapter}, kept as the row view's tag.
 */
public abstract class BaseViewHolder<T> {

    public final View itemView;
    private T data;
    private int position;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void bind(T data, int position);

    /**
     * The adapter calls this; data and position are recorded before the subclass's bind runs, so
     * bind can already read them.
     */
    void bindItem(T data, int position) {
        this.data = data;
        this.position = position;
        bind(data, position);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public T getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }
}
