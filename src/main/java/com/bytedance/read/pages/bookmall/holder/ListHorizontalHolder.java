/*
 * Shows a cell's items in a horizontal RecyclerView. onBind sets the title and hands the item list
 * to the inner adapter. Its BookHolder rows load the cover and name, report their show once
 * through the outer holder, and on tap report a click and open the book's detail page. The rows
 * read the cell name from the outer holder's bound model through cellName, so the outer holder
 * must be bound before its rows are.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.base.recycler.BaseRecyclerAdapter;
import com.bytedance.read.base.recycler.BaseViewHolder2;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Cell type 300: a titled row of book covers that scrolls sideways; a tap opens the book.
 */
public class ListHorizontalHolder extends BaseHolder {
    private final TextView titleView;
    /**
     * Created once with the holder and reused across binds; each bind passes it the new cell's
     * list.
     */
    private final BookAdapter adapter = new BookAdapter();

    public ListHorizontalHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_list_horizontal, parent, false));
        titleView = itemView.findViewById(R.id.title);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind(Object data) {
        BookMallCellModel model = (BookMallCellModel) data;
        titleView.setText(model.getCellName());
        adapter.setDataList(model.getDataList());
        bindCellData(model.getDataList(), model.getCellName(), model.getCellId());
    }

    /**
     * Reads the name at call time, so a click after a rebind reports the current cell's name. It
     * assumes the outer bound data is a BookMallCellModel.
     */
    private String cellName() {
        return ((BookMallCellModel) getBoundData()).getCellName();
    }

    private class BookAdapter extends BaseRecyclerAdapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookHolder(parent);
        }
    }

    private class BookHolder extends BaseViewHolder2<ItemDataModel> {
        private final SimpleDraweeView coverView;
        private final TextView nameView;

        BookHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_book_item_vertical, parent, false));
            coverView = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDataModel item = getBoundData();
                    // The rank is the adapter position plus one, e.g. 3 for the third cover. A row
                    // no longer in the adapter reads position -1, which gives rank 0.
                    PageRecorder recorder = new PageRecorder("store", "operation", "detail",
                            ReportHelper.getParentPage(v, "store"))
                            .addParam("parent_type", "novel")
                            .addParam("parent_id", item.getBookId())
                            .addParam("rank", getAdapterPosition() + 1)
                            .addParam("type", "list")
                            .addParam("string", cellName());
                    EventReporter.reportEvent("click", recorder);
                    ReaderNavigator.openBookDetail(getContext(), item.getBookId(), recorder);
                }
            });
        }

        @Override
        public void onBind(ItemDataModel item) {
            ImageLoader.loadImage(coverView, item.getThumbUrl());
            nameView.setText(item.getBookName());
            // The adapter position at bind time is passed as the 0-based position. The base holder
            // adds one for the rank and skips items already reported.
            reportItemShow(itemView, item, cellName(), getAdapterPosition(), "list");
        }
    }
}
