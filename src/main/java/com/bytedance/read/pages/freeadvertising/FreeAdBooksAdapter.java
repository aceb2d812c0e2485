/*
 * Adapter for the book list that creates a FreeAdBookViewHolder for every item and gives all of
 * them the same ImpressionTracker. The tracker is attached when the adapter joins a RecyclerView
 * and is handed to ImpressionUtils.recycle when the adapter is detached.
 */
package com.bytedance.read.pages.freeadvertising;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bytedance.read.base.recycler.BaseViewHolder;
import com.bytedance.read.base.recycler.BaseRecyclerAdapter2;
import com.bytedance.read.base.impression.ImpressionTracker;
import com.bytedance.read.util.ImpressionUtils;

public class FreeAdBooksAdapter extends BaseRecyclerAdapter2<BookInfoModel> {

    private final ImpressionTracker impressionTracker = new ImpressionTracker();

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        impressionTracker.attach(recyclerView, true);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ImpressionUtils.recycle(impressionTracker);
    }

    @Override
    public BaseViewHolder<BookInfoModel> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new FreeAdBookViewHolder(parent, impressionTracker);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
