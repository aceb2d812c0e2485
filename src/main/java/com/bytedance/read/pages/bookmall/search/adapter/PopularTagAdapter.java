/*
 * Keeps its own copy of the hot word items and shows each word in an inflated TextView tag.
 * setData swaps in a new result and records its timestamp. A tag tap passes the fixed code 100 and
 * the tag's adapter position to the listener, which can read the word back through getItem.
 */
package com.bytedance.read.pages.bookmall.search.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.pages.bookmall.search.SearchItemClickListener;
import com.bytedance.read.pages.bookmall.search.data.HotWordResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot words as tags; a tap calls the listener with type 100.
 */
public class PopularTagAdapter extends RecyclerView.Adapter<PopularTagAdapter.TagHolder> {
    private final List<HotWordResult.HotWordItem> items = new ArrayList<>();
    private final SearchItemClickListener listener;
    /**
     * Set only by setData, from the result's timestamp; items passed to the constructor leave it
     * at 0.
     */
    private long dataTime;

    public PopularTagAdapter(List<HotWordResult.HotWordItem> items, SearchItemClickListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    public void setData(HotWordResult result) {
        // The result itself must be non-null. Only its item list may be null, which leaves the
        // adapter empty but still updates the timestamp.
        dataTime = result.timestamp;
        items.clear();
        if (result.items != null) {
            items.addAll(result.items);
        }
        // A full redraw, because the whole list may have changed.
        notifyDataSetChanged();
    }

    /** The timestamp of the words shown, 0 before any. */
    public long getDataTime() {
        return dataTime;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        holder.textView.setText(items.get(position).word);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TagHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        TagHolder(TextView view) {
            super(view);
            textView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(100, getAdapterPosition());
                }
            });
        }
    }
}
