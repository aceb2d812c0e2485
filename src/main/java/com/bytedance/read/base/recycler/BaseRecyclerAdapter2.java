/*
 * Lays out all header views first and the items after them. A position below the header count is a
 * header; any other position maps to item index position minus header count. Header rows get
 * negative view types that encode their index, so onCreateViewHolder can turn a type back into its
 * header view. Item rows are always type 0 and are created by the subclass.
 */
package com.bytedance.read.base.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with header views above its items; item rows are {@link BaseViewHolder}s.
 */
public abstract class BaseRecyclerAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<View> headerViews = new ArrayList<>();
    private final List<T> dataList = new ArrayList<>();

    public abstract BaseViewHolder<T> onCreateItemViewHolder(ViewGroup parent, int viewType);

    public void addHeaderView(View view) {
        // Every added header shifts all item positions, so the whole list is refreshed.
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void setData(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return dataList.size();
    }

    public T getItem(int index) {
        return dataList.get(index);
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows get the negative types -1, -2, ...; item rows type 0.
        return position < headerViews.size() ? -1 - position : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType < 0) {
            // This inverts the type encoding: type -3 gives index 2, the third header. Each new
            // holder wraps the same header view.
            return new HeaderFooterAdapter.FixedViewHolder(headerViews.get(-1 - viewType));
        }
        // viewType is always 0 here, since getItemViewType gives items no other type.
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            // With two headers, position 5 binds item index 3. The holder receives 3, the index in
            // the data, not the adapter position.
            int index = position - headerViews.size();
            ((BaseViewHolder<T>) holder).bindItem(dataList.get(index), index);
        }
    }
}
