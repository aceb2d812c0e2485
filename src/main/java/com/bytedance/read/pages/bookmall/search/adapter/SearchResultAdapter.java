/*
 * Accumulates pages of search results for a RecyclerView. clear empties the list between searches,
 * and appendData adds a page and notifies only the inserted range. setKeyword and setSearchSource
 * hold the context that binding reads. Each bind fills the cover, author and description, colours
 * every case-insensitive match of the keyword in the book name, and reports a show event with the
 * rank, source and keyword. A row tap passes the fixed code 102 and the adapter position to the
 * listener.
 */
package com.bytedance.read.pages.bookmall.search.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.pages.bookmall.search.SearchItemClickListener;
import com.bytedance.read.pages.bookmall.search.data.SearchResult;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results, page after page; the searched keyword is marked in the book names. A tap
 * calls the listener with type 102; each row's show is reported with the search source.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultHolder> {
    private final List<SearchResult.SearchResultItem> items = new ArrayList<>();
    private final SearchItemClickListener listener;
    private String keyword = "";
    private String searchSource = "";

    public SearchResultAdapter(List<SearchResult.SearchResultItem> items, SearchItemClickListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        // A null keyword becomes empty, which turns marking off. The search source is stored as
        // given, null included.
        this.keyword = keyword == null ? "" : keyword;
    }

    public void setSearchSource(String searchSource) {
        this.searchSource = searchSource;
    }

    public void appendData(List<SearchResult.SearchResultItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // Only the new range is notified, so rows already on screen stay put. For example, with 20
        // rows and 10 new ones it inserts positions 20 to 29. A null or empty page changes
        // nothing.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        SearchResult.SearchResultItem item = items.get(position);
        holder.titleView.setText(mark(holder.itemView, item.bookName));
        holder.authorView.setText(item.author);
        holder.descView.setText(item.abstractX);
        ImageLoader.loadImage(holder.coverView, item.thumbUrl);
        // This runs on every bind with no reported flag, so a row scrolled away and back is
        // reported again.
        EventReporter.report("show", new PageRecorder("store", "search", "detail",
                ReportHelper.getParentPage(holder.itemView, "store"))
                .addParam("parent_type", "novel")
                .addParam("parent_id", item.bookId)
                .addParam("rank", position + 1)
                .addParam("type", searchSource)
                .addParam("string", keyword));
    }

    private CharSequence mark(View view, String text) {
        // A null name is returned unchanged. An empty keyword returns the plain text, which the
        // loop below depends on, since an empty key would match at every index without moving
        // forward.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        // The colour is read once per call and shared by every span created below.
        int color = ContextCompat.getColor(view.getContext(), R.color.color_FF4D41);
        // Finds matches in a lower-cased copy and applies their indices to the original. The next
        // search starts after the current match, so hits don't overlap. For example, keyword "ab"
        // in "Abcab" marks 0 to 2 and 3 to 5.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ResultHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView coverView;
        final TextView titleView;
        final TextView authorView;
        final TextView descView;

        ResultHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.title);
            authorView = view.findViewById(R.id.author);
            descView = view.findViewById(R.id.desc);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(102, getAdapterPosition());
                }
            });
        }
    }
}
