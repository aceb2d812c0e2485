/*
 * Keeps two parallel lists, types and items, filled together by addItem, plus a map from type to
 * layout id filled by addItemLayout before the list is shown. getView inflates a row from its
 * type's layout and asks the subclass for a holder only when no recycled view comes in; otherwise
 * it reuses the holder stored in the tag, then binds the item either way.
 */
package com.bytedance.read.widget.list;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter of typed items: each type has its row layout, rows keep their
 * {@link BaseViewHolder} as the view's tag.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final SparseIntArray itemLayouts = new SparseIntArray();
    private final List<Integer> types = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A type registered twice keeps only its last layout.
     */
    public void addItemLayout(int type, int layoutId) {
        itemLayouts.put(type, layoutId);
    }

    protected abstract BaseViewHolder createViewHolder(int type, View itemView);

    /**
     * Removes all items.
     */
    public void refreshItem() {
        // Clears both lists together so types and items stay paired index for index.
        types.clear();
        items.clear();
    }

    public void addItem(int type, T item) {
        types.add(type);
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least one view type is reported, since ListView requires a count of one or more even
        // before any layout is registered.
        return Math.max(1, itemLayouts.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the type's index among registered layouts, sorted by type, which keeps
        // it within 0..getViewTypeCount()-1; with types 10 and 20 registered, type 20 maps to 1.
        return itemLayouts.indexOfKey(types.get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T> holder;
        if (convertView == null) {
            int type = types.get(position);
            convertView = LayoutInflater.from(context).inflate(itemLayouts.get(type), parent, false);
            holder = createViewHolder(type, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder<T>) convertView.getTag();
        }
        holder.bindItem(items.get(position), position);
        return convertView;
    }
}
