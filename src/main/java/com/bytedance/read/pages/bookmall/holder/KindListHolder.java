/*
 * Shows a row of category entries, one child view per data item, each with a title and a picture,
 * that opens the item's jump URL when clicked. bindCell reuses the child views already in the root
 * LinearLayout, adding or removing children at the end until their count matches the list, and
 * then bindItems rebinds every child in order.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * description: 分类（题材）列表 Holder
 */
public class KindListHolder extends BaseHolder {

    /**
     * The cast means any data other than a BookMallCellModel fails with a ClassCastException.
     */
    @Override
    public void bind(Object data) {
        bindCell((BookMallCellModel) data);
    }

    public KindListHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_kind_list_mall,
                        parent, false));

    }

    public void bindCell(BookMallCellModel model) {
        List<ItemDataModel> dataList = model.getDataList();
        final int newSize = dataList.size();
        final LinearLayout layout = (LinearLayout) itemView;
        // For example, with 5 children and 3 items, diff is -2 and the last two children are
        // removed; with 2 children and 4 items, diff is 2 and two new children are appended.
        int diff = newSize - layout.getChildCount();

        // 更新子 View 数量
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                View childView = createKindItemView();
                layout.addView(childView);
            }
        } else if (diff <  0) {
            for (int i = 0; i < Math.abs(diff); i++) {
                if (layout.getChildCount() == 0) {
                    continue;
                }


                layout.removeViewAt(layout.getChildCount() - 1);
            }
        }


        // rebind new data
        bindItems(dataList);
        bindCellReport(model.getDataList(), model.getCellName(), model.getCellId());
    }

    /**
     * Relies on bindCell having made the child count equal to the list size; child i always shows
     * item i. The click listener is replaced on every bind and captures that bind's item.
     */
    private void bindItems(List<ItemDataModel> dataList) {
        int size = dataList.size();
        final LinearLayout layout = (LinearLayout) itemView;
        for (int i = 0; i < size; i++) {
            final ItemDataModel item = dataList.get(i);

            final View childView = layout.getChildAt(i);
            ((TextView) childView.findViewById(R.id.tv_kind_text))
                    .setText(item.getTitle());
            ImageLoader.loadImage(((SimpleDraweeView) childView.findViewById(R.id.iv_kind_pic)), item.getPictureUrl());

            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickInstrumentation.onClick(v);
                    // The item's tag name fills the third recorder field and its title fills the
                    // string parameter; the same recorder is passed to openUrl after the event is
                    // reported.
                    PageRecorder pageRecorder = new PageRecorder("store", "icon", item.getTagName(),
                            ReportHelper.getParentPage(v, "store"))
                            .addParam("string", item.getTitle());

                    EventReporter.reportEvent("click", pageRecorder);

                    ReaderNavigator.openUrl(KindListHolder.this.getContext(), item.getJumpUrl(), pageRecorder);
                }
            });
        }
    }

    /**
     * The view is inflated without a parent, so its layout params are set here. Width 0 with
     * weight 1 makes the children share the row's width equally; for example, four items get a
     * quarter each.
     */
    private View createKindItemView() {
        View view = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.item_book_mall_kind, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        view.setLayoutParams(lp);
        return view;
    }
}
