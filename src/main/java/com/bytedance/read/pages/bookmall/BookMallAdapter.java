/*
 * Adapter for the book mall list. Each item is a BookMallCellModel whose type code picks one of
 * eight holder classes. One ImpressionTracker belongs to the adapter and is shared with the card
 * and recommend holders. The tracker is attached when the adapter joins a RecyclerView and handed
 * to ImpressionUtils.recycle when it leaves.
 */
package com.bytedance.read.pages.bookmall;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bytedance.read.base.d.BaseRecyclerAdapter;
import com.bytedance.read.base.d.BaseViewHolder2;
import com.bytedance.read.base.impression.ImpressionTracker;
import com.bytedance.read.pages.bookmall.holder.BannerHolder;
import com.bytedance.read.pages.bookmall.holder.BookMallCardHolder;
import com.bytedance.read.pages.bookmall.holder.ColumnHolder;
import com.bytedance.read.pages.bookmall.holder.GridListHolder;
import com.bytedance.read.pages.bookmall.holder.KindListHolder;
import com.bytedance.read.pages.bookmall.holder.ListHorizontalHolder;
import com.bytedance.read.pages.bookmall.holder.RecommendBookHolder;
import com.bytedance.read.pages.bookmall.holder.TitleRecyclerHolder;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.util.ImpressionUtils;

import java.util.List;

public class BookMallAdapter extends BaseRecyclerAdapter {
    private final ImpressionTracker impressionHelper = new ImpressionTracker();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getViewType(int position) {
        // The cast means every item passed to setData must be a BookMallCellModel. Its type code
        // is the value createHolder switches on.
        return ((BookMallCellModel) getItem(position)).getType();
    }

    @Override
    public void setData(List list) {
        super.setData(list);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        impressionHelper.attach(recyclerView, true);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Mirrors the attach in onAttachedToRecyclerView, so the tracker is released once the list
        // stops using this adapter.
        ImpressionUtils.recycle(impressionHelper);
    }

    @NonNull
    public BaseViewHolder2<BookMallCellModel> createHolder(@NonNull ViewGroup parent, int viewType) {
        // Type codes go in steps of 100. For example, a cell of type 600 becomes a
        // BookMallCardHolder that reports impressions through the shared tracker, and type 700
        // does the same with RecommendBookHolder.
        switch (viewType) {
            case 100:
                return new BannerHolder(parent);

            case 200:
                return new TitleRecyclerHolder(parent);

            case 300:
                return new ListHorizontalHolder(parent);

            case 400:
                return new GridListHolder(parent);

            case 600:
                return new BookMallCardHolder(parent, impressionHelper);

            case 500:
                return new KindListHolder(parent);

            case 700:
                return new RecommendBookHolder(parent, impressionHelper);
            case 800:
                return new ColumnHolder(parent);
            default:
                break;
        }
        // Any other code, such as 900, ends here, so a cell with an unlisted type makes holder
        // creation throw.
        throw new IllegalArgumentException("unsupported view type = " + viewType);
    }
}
