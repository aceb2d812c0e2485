/*
 * Binds a column cell. The cell name goes in the title and the extra block's main text goes below
 * it, hidden when empty. One inflated text row per item is added to a linear layout. Tapping the
 * title or a row first reports a click and then navigates: the title goes to the extra's jump url,
 * a row to the book's detail page. Each row's show is reported through the base holder, and the
 * cell's show is reported last.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.read.R;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ReaderNavigator;

import java.util.List;

/**
 * Cell type 800: a column, its title with the column's text (a tap opens the column's url) above
 * a list of its books (a tap opens the book).
 */
public class ColumnHolder extends BaseHolder {
    private final TextView titleView;
    private final TextView mainTextView;
    private final LinearLayout booksLayout;

    public ColumnHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_column, parent, false));
        titleView = itemView.findViewById(R.id.title);
        mainTextView = itemView.findViewById(R.id.desc);
        booksLayout = itemView.findViewById(R.id.ll_column_books);
    }

    @Override
    public void onBind(Object data) {
        // The cast is unchecked, so the holder must be bound to a BookMallCellModel. The extra
        // block is dereferenced directly, so the bound model needs one.
        final BookMallCellModel model = (BookMallCellModel) data;
        titleView.setText(model.getCellName());
        final BookMallCellModel.ExtraInfoModel extra = model.getExtraInfoModel();
        mainTextView.setText(extra.getMainText());
        mainTextView.setVisibility(TextUtils.isEmpty(extra.getMainText()) ? View.GONE : View.VISIBLE);
        // With no jump url the listener is set to null, so a recycled view bound earlier to a
        // column with a url stops responding to taps.
        titleView.setOnClickListener(TextUtils.isEmpty(extra.getJumpUrl()) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRecorder recorder = new PageRecorder("store", "column", "enter",
                        ReportHelper.getParentPage(v, "store")).addParam("string", model.getCellName());
                EventReporter.reportEvent("click", recorder);
                ReaderNavigator.openUrl(getContext(), extra.getJumpUrl(), recorder);
            }
        });
        // Removes the rows from the previous bind; without this, a recycled holder would stack old
        // and new rows.
        booksLayout.removeAllViews();
        List<ItemDataModel> items = model.getDataList();
        for (int i = 0; i < items.size(); i++) {
            final ItemDataModel item = items.get(i);
            // The 1-based rank is captured per row for the click event. For example, the third row
            // (i = 2) reports rank 3, the same value the base holder derives from i for the show.
            final int rank = i + 1;
            TextView row = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_column_book, booksLayout, false);
            row.setText(item.getBookName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRecorder recorder = new PageRecorder("store", "operation", "detail",
                            ReportHelper.getParentPage(v, "store"))
                            .addParam("parent_type", "novel")
                            .addParam("parent_id", item.getBookId())
                            .addParam("rank", rank)
                            .addParam("type", "column")
                            .addParam("string", model.getCellName());
                    EventReporter.reportEvent("click", recorder);
                    ReaderNavigator.openBookDetail(getContext(), item.getBookId(), recorder);
                }
            });
            booksLayout.addView(row);
            reportItemShow(row, item, model.getCellName(), i, "column");
        }
        // Runs after the rows are built. The base method reports the cell once per model and skips
        // an empty item list.
        bindCellData(items, model.getCellName(), model.getCellId());
    }
}
