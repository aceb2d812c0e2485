/*
 * Shows another adapter's rows between header views and footer views, translating positions and
 * view types between the outer list and the inner adapter. Inner range changes, inserts and
 * removals are forwarded with positions shifted by the header count, while moves and full changes
 * become a full refresh. Header and footer rows use view types counted up from two large negative
 * bases, so onCreateViewHolder can tell them from inner types. Their holders are never bound;
 * every other holder is bound by the inner adapter at the shifted position.
 */
package com.bytedance.read.base.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows header views above and footer views below its rows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Header types start at Integer.MIN_VALUE and footer types halfway to zero. An inner adapter
    // must keep its view types outside both ranges, or its rows would be created as headers or
    // footers.
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        // Keeps the outer list in step with the inner adapter. With three headers, an inner insert
        // of 2 rows at 0 is announced at outer positions 3 and 4.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(headers.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(headers.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(headers.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is handled by a full refresh instead of shifted move notices.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeader(View view) {
        // Adding a view that is already present does nothing, so each header appears at most once;
        // addFooter follows the same rule.
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void addFooter(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooter(View view) {
        // The list is refreshed only when the view was actually removed.
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        // Example: with 2 headers, 5 inner rows and 1 footer, position 7 gives innerPosition 5.
        // That is past the inner count, so the row is footer 0 with type TYPE_FOOTER.
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        return TYPE_FOOTER + innerPosition - inner.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A type counts as a header only within the current header count, so viewType minus the
        // base is a valid index. Footers use the same check below.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - TYPE_FOOTER));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixedViewHolder)) {
            // The position is shifted back to the inner adapter's own numbering before binding.
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }

    /**
     * Row that shows one given header or footer view.
     */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
