/*
 * Copies the given items into its own list and reports that list's size as the row count. View
 * types pass through getItemViewType, getViewType and getItemType in turn, so a subclass may
 * override any of them; by default every row is type 0. Binding stores the item on the holder and
 * then calls the holder's bind, which stores it again and passes it to onBind.
 */
package com.bytedance.read.base.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses create the holders, each {@link BaseViewHolder2} is bound
 * to the item at its position.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Object> dataList = new ArrayList<>();

    public void setDataList(List<?> list) {
        dataList.clear();
        if (list != null) {
            // The caller's list is copied, so later changes to it show only after another
            // setDataList. A null list empties the adapter.
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public int getViewType(int position) {
        return getItemType(position);
    }

    public int getItemType(int position) {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of other types are left unbound.
        if (holder instanceof BaseViewHolder2) {
            BaseViewHolder2<Object> viewHolder = (BaseViewHolder2<Object>) holder;
            Object item = getItem(position);
            viewHolder.boundData = item;
            viewHolder.bind(item);
        }
    }
}
