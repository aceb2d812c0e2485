/*
 * Shows a titled two-column grid of books with an optional change button that asks
 * BookMallRepository for a replacement cell. A change click reports the event, sets isRefreshing,
 * and subscribes to refreshCell. On success, a result that still matches the bound cell is passed
 * to bindCell; on error, the failure is logged and a toast is shown. Grid item holders get the
 * cell name through getCellModel from the outer holder's current data, both when binding and when
 * clicked, so the outer holder must already be bound.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.recycler.BaseRecyclerAdapter;
import com.bytedance.read.base.recycler.BaseViewHolder2;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.pages.bookmall.BookMallRepository;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ToastUtils;
import com.bytedance.read.widget.decoration.DividerItemDecoration2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import io.reactivex.functions.Consumer;

public class GridListHolder extends BaseHolder {
    /**
     * Set to true when a change request starts and back to false on both the success and error
     * paths.
     */
    private boolean isRefreshing = false;
    private final TextView titleView;
    private final LinearLayout changeButton;
    private final GridListAdapter gridAdapter;

    @Override
    public void bind(Object data) {
        bindCell((BookMallCellModel) data);
    }

    public GridListHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_title_recycler,
                        parent, false));

        titleView = (TextView) itemView.findViewById(R.id.title);
        changeButton = (LinearLayout) itemView.findViewById(R.id.change);
        RecyclerView gridListView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        // The grid has two columns and scrolls vertically; only the left edge is padded, by 20 dp
        // converted to pixels.
        gridListView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        gridListView.setPadding(DensityUtils.dp2px(AppUtils.getApplication(), 20.0F), 0, 0, 0);
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(getContext(), GridLayoutManager.VERTICAL);
        // The divider drawable goes only between rows, because the header and footer dividers are
        // turned off.
        itemDecoration.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vertical_divider_transparent_25));
        itemDecoration.setShowHeaderDivider(false);
        itemDecoration.setShowFooterDivider(false);
        gridListView.addItemDecoration(itemDecoration);
        gridAdapter = new GridListAdapter();
        gridListView.setAdapter(gridAdapter);
        gridListView.setNestedScrollingEnabled(true);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // The model is read when the click happens, so the refresh request is for the cell
                // currently shown, not the one bound when the listener was created.
                final BookMallCellModel cellModel = (BookMallCellModel) GridListHolder.this.getData();

                reportChangeClick(cellModel);

                isRefreshing = true;

                // Both consumers clear isRefreshing first, so the flag is reset whether the
                // request succeeds or fails.
                BookMallRepository.refreshCell(cellModel).subscribe(new Consumer<BookMallCellModel>() {
                    @Override
                    public void accept(BookMallCellModel newCellModel) throws Exception {
                        isRefreshing = false;

                        // A result for another cell, or older than the current data, is dropped. An
                        // equal update time is accepted and rebinds the cell.
                        BookMallCellModel currentModel = (BookMallCellModel) GridListHolder.this.getData();
                        // For example, if the shown cell has update time 100, a result with time
                        // 99 is dropped, while a result with 100 or 101 goes on to bindCell. The
                        // ids are compared as strings through String.valueOf.
                        if (!String.valueOf(newCellModel.getCellId()).equals(String.valueOf(currentModel.getCellId()))
                                || newCellModel.getUpdateTime() < currentModel.getUpdateTime()) {
                            Logger2.w("忽略本次换一换结果，因为数据已经滞后了 cellId = %s",
                                    new Object[]{newCellModel.getCellId()});
                            return;
                        }

                        bindCell(newCellModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isRefreshing = false;
                        Logger2.e("换一换，刷新失败，error = %s",
                                new Object[]{Log.getStackTraceString(throwable)});
                        ToastUtils.showToast("出错了，请稍后重试");
                    }
                });
            }
        });
    }


    /**
     * Casts the holder's currently bound data; item holders call it at bind and click time to get
     * the cell name.
     */
    private BookMallCellModel getCellModel() {
        return (BookMallCellModel) getData();
    }

    /**
     * Logs the click and reports it with type detail_only and the cell name, using the store page
     * as the fallback parent page.
     */
    private void reportChangeClick(BookMallCellModel cellModel) {
        Logger2.i("换一换被点击，%s in ListGridHolder", new Object[]{cellModel.getCellName()});
        PageRecorder recorder = new PageRecorder("store", "operation", "change",
                ReportHelper.getParentPage(itemView, "store"))
                .addParam("type", "detail_only")
                .addParam("string", cellModel.getCellName());
        EventReporter.reportEvent("click", recorder);
    }

    /**
     * When canChange is false, the button is hidden with GONE, so it takes no space and no refresh
     * can be started from this cell.
     */
    public void bindCell(BookMallCellModel model) {
        titleView.setText(model.getCellName());
        changeButton.setVisibility(model.canChange() ? View.VISIBLE : View.GONE);
        gridAdapter.setDataList(model.getDataList());
        bindCellReport(model.getDataList(), model.getCellName(), model.getCellId());
    }

    private class GridListAdapter extends BaseRecyclerAdapter {

        /**
         * Every position returns view type 0, so all grid items share one holder type and can be
         * recycled into one another.
         */
        @Override
        public int getViewType(int position) {
            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createGridHolder(viewGroup, viewType);
        }

        @NonNull
        public BaseViewHolder2<ItemDataModel> createGridHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new GridItemViewHolder(viewGroup);
        }

        private class GridItemViewHolder extends BaseViewHolder2 {
            final LayoutInflater inflater;
            final SimpleDraweeView coverView;
            final TextView titleView;
            final LinearLayout tagLayout;

            @Override
            public void bind(Object data) {
                bindItem((ItemDataModel) data);
            }

            public GridItemViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_grid_list_item,
                        parent, false));

                inflater = LayoutInflater.from(parent.getContext());

                coverView = (SimpleDraweeView) itemView.findViewById(R.id.image);
                titleView = (TextView) itemView.findViewById(R.id.title);
                tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);

                // The listener is created once per holder and reads getData at click time, so
                // after recycling it acts on the book currently bound. rank is the adapter
                // position plus one, so the first grid item reports rank 1.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClickInstrumentation.onClick(view);
                        ItemDataModel dataModel = (ItemDataModel) GridItemViewHolder.this.getData();

                        Logger2.i("书籍 - %s，被点击", new Object[]{dataModel.getBookName()});

                        PageRecorder pageRecorder = new PageRecorder("store", "operation", "detail",
                                ReportHelper.getParentPage(view, "store"))
                                .addParam("parent_type", "novel")
                                .addParam("parent_id", dataModel.getBookId())
                                .addParam("rank", getAdapterPosition() + 1)
                                .addParam("type", "detail_only")
                                .addParam("string", getCellModel().getCellName());

                        EventReporter.reportEvent("click", pageRecorder);

                        ReaderNavigator.openBookDetail(GridItemViewHolder.this.getContext(),
                                ((ItemDataModel) GridItemViewHolder.this.getData()).getBookId(), pageRecorder);
                    }
                });
            }

            /**
             * The report here gets the zero-based adapter position, while the click event reports
             * a one-based rank.
             */
            public void bindItem(ItemDataModel dataModel) {
                titleView.setText(dataModel.getBookName());

                addTags(tagLayout, dataModel.getTagList());

                ImageLoader.loadImage(coverView, dataModel.getThumbUrl());

                GridListHolder.this.bindItemReport(itemView, dataModel, getCellModel().getCellName(), getAdapterPosition(),
                        "detail_only");
            }

            /**
             * Only the first tag is shown; for example, the tags "a" and "b" produce one label,
             * "a". The layout is cleared first because the holder is recycled, and an empty list
             * leaves it empty. setTextSize with a plain float uses sp units.
             */
            private void addTags(LinearLayout layout, List<String> tagList) {
                layout.removeAllViews();
                if (tagList.isEmpty()) {
                    return;
                }
                TextView textView = new TextView(getContext());
                textView.setTextSize(10);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                textView.setBackgroundResource(R.drawable.shape_border_radius_3_tag);
                textView.setText(tagList.get(0));

                layout.addView(textView);
            }
        }
    }
}
