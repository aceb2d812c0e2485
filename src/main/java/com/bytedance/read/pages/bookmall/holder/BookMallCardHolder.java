/*
 * Renders a book-mall cell as a title above a horizontally scrolling list of cards, where each
 * card lists the books of one item collection. bindCell passes the cell name and the collection
 * list to the inner adapter, then hands the same list to bindCellReport. Each card holder clears
 * its body, picks a title background and colour from its adapter position, and inflates one row
 * per book. Each row gets click reporting and navigation, an item report, and an impression
 * binding through the tracker supplied to the outer holder. The cell name stored on the adapter is
 * read by every row's click handler and report, so it is set before the data list.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.recycler.BaseRecyclerAdapter;
import com.bytedance.read.base.recycler.BaseViewHolder2;
import com.bytedance.read.base.utils.DensityUtils;
import com.bytedance.read.base.impression.ImpressionTracker;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.widget.BorderShadowLayout;
import com.bytedance.read.widget.decoration.DividerItemDecoration2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BookMallCardHolder extends BaseHolder {
    private final TextView titleView;
    private final RecyclerView cardListView;
    /**
     * Supplied by whoever creates this holder and shared by every book row of every card, which
     * registers itself through bindImpression.
     */
    private final ImpressionTracker impressionManager;
    private final CardListAdapter cardAdapter;

    /**
     * The cast means any data other than a BookMallCellModel fails with a ClassCastException
     * before anything is bound.
     */
    @Override
    public void bind(Object data) {
        bindCell((BookMallCellModel) data);
    }

    public BookMallCardHolder(@NonNull ViewGroup parent,
                              ImpressionTracker impressionManager) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_book_mall_card_list,
                        parent, false));

        titleView = (TextView) itemView.findViewById(R.id.title);
        cardListView = (RecyclerView) itemView.findViewById(R.id.rv_card_list);

        // One transparent drawable is used for the header, the footer and the gaps between cards,
        // so the first and last cards get the same spacing from the edges as cards get from each
        // other.
        cardListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(getContext(), LinearLayoutManager.HORIZONTAL);
        itemDecoration.setHeaderDivider(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_transparent_20));
        itemDecoration.setFooterDivider(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_transparent_20));
        itemDecoration.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_transparent_20));
        cardListView.addItemDecoration(itemDecoration);
        // Created once per holder and kept across binds; each bindCell only replaces its name and
        // data.
        cardAdapter = new CardListAdapter();
        cardListView.setAdapter(cardAdapter);
        this.impressionManager = impressionManager;
    }

    /**
     * The name goes to the adapter before the data list, so cards bound from the new list read the
     * new name rather than the previous cell's.
     */
    public void bindCell(BookMallCellModel model) {
        titleView.setText(model.getCellName());
        cardAdapter.setCellName(model.getCellName());
        cardAdapter.setDataList(model.getItemCollections());
        bindCellReport(model.getItemCollections(), model.getCellName(), model.getCellId());
    }


    /**
     * cellName is one field for the whole adapter; click handlers read it when the click happens,
     * so a card clicked after a rebind reports the latest cell name.
     */
    private class CardListAdapter extends BaseRecyclerAdapter {
        private String cellName;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createCardHolder(viewGroup, viewType);
        }

        public void setCellName(String cellName) {
            this.cellName = cellName;
        }

        @NonNull
        public BaseViewHolder2<BookMallCellModel.ItemCollection> createCardHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new CardItemViewHolder(viewGroup);
        }


        private class CardItemViewHolder extends BaseViewHolder2 {
            /**
             * bgDrawables and titleColors are parallel arrays of three entries indexed by adapter
             * position modulo their length; for example, position 4 gives 4 % 3 = 1, the second
             * background and second colour, and the pattern repeats every three cards.
             */
            private int[] bgDrawables = new int[]{
                    R.drawable.shape_card_title_gold,
                    R.drawable.shape_card_title_blue,
                    R.drawable.shape_card_title_red
            };

            private int[] titleColors = new int[]{
                    R.color.color_8B702B,
                    R.color.color_577AF0,
                    R.color.color_FF3F36};

            private TextView cardTitleView;
            private LinearLayout booksLayout;
            private BorderShadowLayout shadowLayout;

            @Override
            public void bind(Object data) {
                bindCollection((BookMallCellModel.ItemCollection) data);
            }

            public CardItemViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_book_mall_card_item,
                        parent, false));
                cardTitleView = (TextView) itemView.findViewById(R.id.tv_card_title);
                booksLayout = (LinearLayout) itemView.findViewById(R.id.ll_card_books);
                shadowLayout = (BorderShadowLayout) itemView.findViewById(R.id.bs_card_layout);
                // The shadow sizes are written in dp and converted to pixels against the
                // application context, so they scale with screen density.
                shadowLayout.setShadow(DensityUtils.dp2px(AppUtils.getApplication(), 6.0F),
                        DensityUtils.dp2px(AppUtils.getApplication(), 14.0F),
                        0.25f);
            }

            public void bindCollection(BookMallCellModel.ItemCollection collection) {
                // The holder is recycled, so rows from the previously bound collection must be
                // removed first; without this, rows from the old collection would stay and new
                // rows would be added after them.
                booksLayout.removeAllViews();

                final int pos = getAdapterPosition();
                int bgIndex = pos % bgDrawables.length;
                int titleColorIndex = pos % titleColors.length;
                int bgRes = bgDrawables[bgIndex];
                int titleColor = titleColors[titleColorIndex];
                cardTitleView.setText(collection.getTitle());
                cardTitleView.setTextColor(getContext().getResources().getColor(titleColor));
                itemView.findViewById(R.id.cl_card_title_layout).setBackgroundResource(bgRes);

                final List<ItemDataModel> itemDataModels = collection.getItemDataModels();
                // A collection with no books still gets its title text, colour and background;
                // only the book rows are skipped.
                if (CollectionUtils.isEmpty(itemDataModels)) {
                    return;
                }

                for (int i = 0; i < itemDataModels.size(); i++) {
                    final ItemDataModel dataModel = itemDataModels.get(i);

                    final View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_books_card,
                            booksLayout, false);
                    ImageLoader.loadImage((SimpleDraweeView) view.findViewById(R.id.iv_book_cover), dataModel.getThumbUrl());
                    ((TextView) view.findViewById(R.id.tv_book_name)).setText(dataModel.getBookName());
                    ((TextView) view.findViewById(R.id.tv_book_author)).setText(dataModel.getAuthor());

                    // The inflated params are copied into LinearLayout params so margins can be
                    // set; playedMargin is 20 dp in pixels, and the 2 taken off it is in pixels
                    // too.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams());
                    int playedMargin = DensityUtils.dp2px(AppUtils.getApplication(), 20.0F);

                    // The last-row check comes first, so a single book gets a full top margin and
                    // a bottom margin of playedMargin - 2. With three books, row 0 gets top
                    // playedMargin - 2, row 1 gets top playedMargin, and row 2 gets top
                    // playedMargin and bottom playedMargin - 2.
                    if (i == itemDataModels.size() - 1) {
                        lp.setMargins(0, playedMargin, 0, playedMargin - 2);
                    } else if (i == 0) {
                        lp.setMargins(0, playedMargin - 2, 0, 0);
                    } else {
                        lp.setMargins(0, playedMargin, 0, 0);
                    }

                    view.setLayoutParams(lp);

                    // Each row's listener captures its own dataModel; the event is reported before
                    // the detail page is opened, with the same recorder passed along to the
                    // navigation.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickInstrumentation.onClick(v);
                            PageRecorder pageRecorder = new PageRecorder("store", "operation", "detail",
                                    ReportHelper.getParentPage(v, "store"))
                                    .addParam("parent_type", "novel")
                                    .addParam("parent_id", dataModel.getBookId())
                                    .addParam("type", "related")
                                    .addParam("string", CardListAdapter.this.cellName);
                            EventReporter.reportEvent("click", pageRecorder);
                            ReaderNavigator.openBookDetail(CardItemViewHolder.this.getContext(), dataModel.getBookId(), pageRecorder);
                        }
                    });

                    // The rank given here is i, the row's index inside this card, not the card's
                    // adapter position. The inflated row root is cast to ImpressionItem, so
                    // item_books_card must inflate a view of that type.
                    BookMallCardHolder.this.bindItemReport(view, dataModel, CardListAdapter.this.cellName, i, "related");
                    impressionManager.bindImpression(dataModel, (ImpressionItem) view);

                    booksLayout.addView(view);
                }

            }
        }
    }
}
