/*
 * Shows recommended books as a list of rows: setData replaces the adapter's own copy of the books
 * and redraws every row, each bind fills a row's name and cover from the book at that position,
 * and a tap hands that book to the ItemListener given at construction.
 */
package com.bytedance.read.reader.speech;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the books recommended on the audio screen: cover and name; a tap goes to the listener.
 */
class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {
    private final ItemListener listener;
    private final List<BookInfoResp> items = new ArrayList<>();

    RecommendAdapter(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's, so later changes to
     * data reach the rows only when setData is called again; null leaves the grid empty.
     */
    void setData(List<BookInfoResp> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BookInfoResp item = items.get(position);
        holder.name.setText(item.getBookName());
        ImageLoader.loadImage(holder.cover, item.getThumbUrl());
        // A new click listener is set on every bind, so a recycled row reports the book it shows
        // now, not the one it showed first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    interface ItemListener {
        void onItemClick(BookInfoResp item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
