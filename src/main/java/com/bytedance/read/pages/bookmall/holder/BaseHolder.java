package com.bytedance.read.pages.bookmall.holder;

import android.view.View;

import com.bytedance.read.base.d.BaseViewHolder2;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;

import java.util.List;

/**
 * Holder of one book mall cell (bound to a {@link BookMallCellModel}). Reports the show of the cell
 * and of each of its items once.
 */
public abstract class BaseHolder extends BaseViewHolder2 {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void bindCellData(List<?> items, String cellName, String cellId) {
        bindCellReport(items, cellName, cellId);
    }

    /** Reports the bound cell's show, once per cell model and only when it has items. */
    public void bindCellReport(List<?> items, String cellName, String cellId) {
        Object data = getBoundData();
        if (!(data instanceof BookMallCellModel) || ((BookMallCellModel) data).isShown()
                || items == null || items.isEmpty()) {
            return;
        }
        ((BookMallCellModel) data).setShown(true);
        EventReporter.reportEvent("show", new PageRecorder("store", "operation", "cell",
                ReportHelper.getParentPage(itemView, "store"))
                .addParam("string", cellName)
                .addParam("cell_id", cellId)
                .addParam("count", items.size()));
    }

    public void bindItemReport(View view, ItemDataModel item, String cellName, int position, String type) {
        reportItemShow(view, item, cellName, position, type);
    }

    /** Reports the item's show, once per item model; position is 0-based, the rank 1-based. */
    public void reportItemShow(View view, ItemDataModel item, String cellName, int position, String type) {
        if (item == null || item.isReported()) {
            return;
        }
        item.setReported(true);
        EventReporter.reportEvent("show", new PageRecorder("store", "operation", "detail",
                ReportHelper.getParentPage(view, "store"))
                .addParam("parent_type", "novel")
                .addParam("parent_id", item.getBookId())
                .addParam("rank", position + 1)
                .addParam("type", type)
                .addParam("string", cellName));
    }
}
