/*
 * Turns a data list into rows whose views all come from one layout resource: this adapter inflates
 * that layout, and the subclass wraps each inflated view in its own holder through
 * createViewHolder.
 */
package com.bytedance.read.widget.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.read.base.recycler.BaseRecyclerAdapter2;
import com.bytedance.read.base.recycler.BaseViewHolder;

import java.util.List;

/**
 * A {@link BaseRecyclerAdapter2} whose rows are inflated from one item layout.
 */
public abstract class RecyclerViewAdapter<T> extends BaseRecyclerAdapter2<T> {

    private final Context context;
    private int itemLayout;

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be set before the list first asks for rows, since every inflate reads this value.
     */
    public void setItemLayout(int layoutId) {
        itemLayout = layoutId;
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    public Context getContext() {
        return context;
    }

    protected abstract RecyclerViewHolder createViewHolder(int viewType, View itemView);

    @Override
    @SuppressWarnings("unchecked")
    public BaseViewHolder<T> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent's layout params apply to the row, but the list adds
        // the view itself.
        View itemView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        return createViewHolder(viewType, itemView);
    }
}
