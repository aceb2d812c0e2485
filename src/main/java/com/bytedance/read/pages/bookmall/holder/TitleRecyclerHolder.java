/*
 * Renders a titled list cell: a header with the cell name, an optional change button and an
 * optional subtitle entrance, above a vertical RecyclerView of books. The change button asks
 * BookMallRepository to refresh the bound cell and redraws the holder with the result unless that
 * result is stale. The subtitle entrance registers a pre-draw listener that reports its first
 * visible showing once per cell model, and a tap on it opens its jump URL. The nested adapter
 * builds the rows, and each row reads the holder's current cell model for the cell name in its
 * reports.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.base.recycler.BaseRecyclerAdapter;
import com.bytedance.read.base.recycler.BaseViewHolder2;
import com.bytedance.read.base.util.Logger2;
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

/**
 * 可以换一换的列表
 */

public class TitleRecyclerHolder extends BaseHolder {
    /**
     * Set while a change request is in flight and cleared in both the success and the error
     * callback.
     */
    private boolean isLoading = false;
    private final TextView titleView;
    private final TextView subTitleView;
    private final LinearLayout changeLayout;

    private final LinearLayout jumpEntranceLayout;
    private final RecyclerView recyclerView;
    private final VerticalListAdapter adapter;
    /**
     * The pre-draw listener from the current bind, or null when the subtitle entrance is hidden;
     * it is kept so the next bind can remove it.
     */
    private ViewTreeObserver.OnPreDrawListener subTitleShowListener;

    public TitleRecyclerHolder(@NonNull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_title_recycler, parent, false));
        titleView = itemView.findViewById(R.id.title);
        subTitleView = itemView.findViewById(R.id.cell_sub_title);
        changeLayout = itemView.findViewById(R.id.change);
        jumpEntranceLayout = itemView.findViewById(R.id.jump_entrance);
        recyclerView = itemView.findViewById(R.id.recycler_view);

        // Rows are separated by a transparent divider between items only, with none before the
        // first row or after the last.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration2 decoration = new DividerItemDecoration2(getContext(), 1);
        decoration.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.vertical_divider_transparent_25));
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(false);
        recyclerView.addItemDecoration(decoration);
        adapter = new VerticalListAdapter();
        recyclerView.setAdapter(adapter);
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // Captures the model bound at tap time; the result callback compares it by
                // identity with the model bound when the response arrives.
                final BookMallCellModel model = getCellModel();
                final BookMallCellModel boundModel = model;
                reportChange(model);
                isLoading = true;
                // The refreshed cell arrives in the first consumer. Any error goes to the second,
                // which shows a retry toast and leaves the current content in place.
                BookMallRepository.refreshCell(model)
                        .subscribe(new Consumer<BookMallCellModel>() {
                            @Override
                            public void accept(BookMallCellModel model) throws Exception {
                                isLoading = false;
                                // A response is dropped if the holder now shows another cell or its
                                // update time is older than the currently bound cell's, so a slow
                                // request cannot overwrite newer data. An equal time is still rendered.
                                if (getCellModel() != boundModel || model.getUpdateTime() < getCellModel().getUpdateTime()) {
                                    Logger2.warn("忽略本次换一换结果，因为数据已经滞后了 cellId = %s", model.getCellId());
                                    return;
                                }
                                renderCell(model);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                isLoading = false;
                                Logger2.error("换一换，刷新失败，error = %s", Log.getStackTraceString(throwable));
                                ToastUtils.showToast("出错了，请稍后重试");
                            }
                        });
            }
        });
    }

    private void reportChange(BookMallCellModel model) {
        PageRecorder recorder = new PageRecorder("store", "operation", "change",
                ReportHelper.getParentPage(itemView, "store"));
        recorder.addParam("type", "reader")
                .addParam("string", model.getCellName());
        EventReporter.reportEvent("click", recorder);
    }

    /**
     * Casts the holder's bound data. Every read of the cell name in the change callback, row
     * clicks and row reports goes through this method, so each sees the cell that is bound at that
     * moment.
     */
    private BookMallCellModel getCellModel() {
        return (BookMallCellModel) getBoundData();
    }

    @Override
    public void onBind(Object data) {
        renderCell((BookMallCellModel) data);
    }

    /**
     * Each call fully resets the header: the title, the change button's visibility from
     * canChange(), and the subtitle entrance with its listener. The old pre-draw listener is
     * removed before a new one is added, so one bind never leaves two listeners reporting. The
     * list data is replaced last.
     */
    public void renderCell(final BookMallCellModel model) {
        titleView.setText(model.getCellName());
        changeLayout.setVisibility(model.canChange() ? View.VISIBLE : View.GONE);
        final BookMallCellModel.ExtraInfoModel extraInfoModel = model.getExtraInfoModel();
        if (subTitleShowListener != null) {
            jumpEntranceLayout.getViewTreeObserver().removeOnPreDrawListener(subTitleShowListener);
            subTitleShowListener = null;
        }
        // A missing extra info or an empty subtitle hides the entrance, and no listener is
        // registered in that case.
        if (extraInfoModel == null || TextUtils.isEmpty(extraInfoModel.getSubTitle())) {
            jumpEntranceLayout.setVisibility(View.GONE);
        } else {
            jumpEntranceLayout.setVisibility(View.VISIBLE);
            subTitleView.setText(model.getExtraInfoModel().getSubTitle());
            // 当跳转入口可见的时候进行展现上报
            subTitleShowListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A listener left from an earlier bind removes itself; a detached view's
                    // observer could not remove it at that bind.
                    if (subTitleShowListener != this) {
                        jumpEntranceLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                    // The shown flag lives on the model, so the report fires once per model even
                    // across rebinds; until the entrance is actually on screen, every frame checks
                    // again.
                    if (!model.isSubTitleShown()) {
                        Rect rect = new Rect();
                        // getGlobalVisibleRect returns false when no part of the entrance is
                        // visible, for example while the cell is scrolled out.
                        boolean visible = jumpEntranceLayout.getGlobalVisibleRect(rect);
                        if (visible) {
                            PageRecorder recorder = new PageRecorder("store", "profile", "enter",
                                    ReportHelper.getParentPage(itemView, "store"));
                            recorder.addParam("type", 1);
                            Logger2.info("上报展示 " + model.getExtraInfoModel().getSubTitle());
                            EventReporter.reportEvent("show", recorder);
                            Logger2.debug("onPreDraw: %1s, subTitle = : %2s", visible, model.getExtraInfoModel().getSubTitle());
                            model.setSubTitleShown(true);
                        }
                    }
                    // Returning true lets the frame go on drawing in every case.
                    return true;
                }
            };
            jumpEntranceLayout.getViewTreeObserver().addOnPreDrawListener(subTitleShowListener);
            // The click captures this bind's extraInfoModel; each bind that shows the entrance
            // replaces the listener, so a click opens the jump URL from the latest such bind.
            jumpEntranceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickInstrumentation.onClick(v);
                    Logger2.info("上报点击subTitle事件");
                    PageRecorder recorder = new PageRecorder("store", "profile", "enter",
                            ReportHelper.getParentPage(itemView, "store"));
                    recorder.addParam("type", 1);
                    EventReporter.reportEvent("click", recorder);
                    ReaderNavigator.openUrl(v.getContext(), extraInfoModel.getJumpUrl(), recorder);
                }
            });
        }


        // The rows are replaced after the header, so the rows and the reported cell data both
        // match this model.
        adapter.setDataList(model.getDataList());
        bindCellData(model.getDataList(), model.getCellName(), model.getCellId());
    }

    /**
     * An adapter with one view type: every position uses type 0 and a VerticalListItemHolder.
     */
    private class VerticalListAdapter extends BaseRecyclerAdapter {
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public BaseViewHolder2<ItemDataModel> createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new VerticalListItemHolder(parent);
        }

        @Override
        public int getItemType(int position) {
            return 0;
        }

        /**
         * One book row with a cover, name, description and tags; it reads its book from its bound
         * data when clicked.
         */
        private class VerticalListItemHolder extends BaseViewHolder2 {
            private final SimpleDraweeView thumbView;
            private final TextView titleView;
            private final TextView descView;
            private final LinearLayout tagLayout;
            private final LayoutInflater inflater;

            VerticalListItemHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_vertical_list_item, parent, false));
                inflater = LayoutInflater.from(parent.getContext());
                thumbView = itemView.findViewById(R.id.image);
                titleView = itemView.findViewById(R.id.title);
                descView = itemView.findViewById(R.id.desc);
                tagLayout = itemView.findViewById(R.id.tag_layout);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickInstrumentation.onClick(v);
                        // Reads the book from the row's bound data at click time, so a recycled
                        // row opens the book it shows now.
                        final ItemDataModel model = (ItemDataModel) getBoundData();
                        onItemAction("detail", model);
                        Logger2.debug("书籍 - %s，被点击", model.getBookName());
                        PageRecorder recorder = new PageRecorder("store", "operation", "detail",
                                ReportHelper.getParentPage(v, "store"));
                        // rank is 1-based, so the third row reports rank 3, while bindItem reports
                        // the same row's show with position 2.
                        recorder.addParam("parent_type", "novel")
                                .addParam("parent_id", model.getBookId())
                                .addParam("rank", getAdapterPosition() + 1)
                                .addParam("type", "reader")
                                .addParam("string", getCellModel().getCellName());
                        EventReporter.reportEvent("click", recorder);
                        ReaderNavigator.openBookDetail(getContext(), ((ItemDataModel) getBoundData()).getBookId(), recorder);
                    }
                });
            }

            @Override
            public void onBind(Object data) {
                bindItem((ItemDataModel) data);
            }

            /**
             * Fills the row and reports its show with the 0-based adapter position and the type
             * reader.
             */
            public void bindItem(ItemDataModel model) {
                titleView.setText(model.getBookName());
                descView.setText(model.getDescribe());
                addTags(tagLayout, model.getTagList());
                ImageLoader.loadImage(thumbView, model.getThumbUrl());
                TitleRecyclerHolder.this.reportItemShow(itemView, model, getCellModel().getCellName(), getAdapterPosition(), "reader");
            }

            private void onItemAction(String type, ItemDataModel dataModel) {

            }

            /**
             * Rebuilds the tag views on each bind so a recycled row drops the previous book's
             * tags; the list must not be null.
             */
            private void addTags(LinearLayout tagLayout, List<String> tagList) {
                tagLayout.removeAllViews();
                for (String tag : tagList) {
                    TextView textView = new TextView(getContext());
                    textView.setTextSize(10);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                    textView.setBackgroundResource(R.drawable.shape_border_radius_3_tag);
                    textView.setText(tag);
                    tagLayout.addView(textView);
                }
            }
        }
    }
}
