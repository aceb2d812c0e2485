/*
 * Holds its own copy of the suggestion list and renders each item's word into an inflated TextView
 * row. setData replaces the whole list and redraws. A row tap passes the fixed code 101 and the
 * row's adapter position to the listener, which can fetch the item back through getItem.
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
import com.bytedance.read.pages.bookmall.search.data.SuggestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions for the typed text, one a row; a tap calls the listener with type 101.
 */
public class MatchingAdapter extends RecyclerView.Adapter<MatchingAdapter.SuggestHolder> {
    /**
     * The constructor and setData copy into this list, so later changes to the caller's list don't
     * show here until setData runs again.
     */
    private final List<SuggestResult.SuggestItem> items = new ArrayList<>();
    private final SearchItemClickListener listener;

    public MatchingAdapter(List<SuggestResult.SuggestItem> items, SearchItemClickListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    public void setData(List<SuggestResult.SuggestItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public SuggestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuggestHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_suggest, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestHolder holder, int position) {
        holder.textView.setText(items.get(position).word);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SuggestHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        SuggestHolder(TextView view) {
            super(view);
            textView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows moves. It is -1
                    // (RecyclerView.NO_POSITION) for a row no longer in the adapter.
                    listener.onItemClick(101, getAdapterPosition());
                }
            });
        }
    }
}
