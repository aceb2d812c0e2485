/*
 * Renders a recommendation cell. The cell title is shown first, then the first book in a large
 * main slot with its cover, name, description and tags, and each later book as a small vertical
 * item added to a Flexbox. Every book shown is reported and registered with the shared impression
 * tracker, and a tap reports a click and opens that book's detail page. The cell name is stored in
 * a field at bind time and read again whenever a book is clicked.
 */
package com.bytedance.read.pages.bookmall.holder;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.read.R;
import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.impression.ImpressionTracker;
import com.bytedance.read.base.util.DensityUtils;
import com.bytedance.read.pages.bookmall.model.BookMallCellModel;
import com.bytedance.read.pages.bookmall.model.ItemDataModel;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ImageLoader;
import com.bytedance.read.util.ReaderNavigator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

/**
 * 需要用到 Flexbox
 */

public class RecommendBookHolder extends BaseHolder {

    private View mainBookView;
    private FlexboxLayout secondaryBooksLayout;
    private String cellName;
    /**
     * Shared tracker passed in by the creator; each rendered book view is registered with it under
     * its item.
     */
    private final ImpressionTracker impressionTracker;

    public RecommendBookHolder(@NonNull ViewGroup parent, ImpressionTracker impressionTracker) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_book_mall_recommend, parent, false));
        mainBookView = itemView.findViewById(R.id.main_recommend_book);
        ImageView imageView = mainBookView.findViewById(R.id.image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Fixes the main cover at 72 by 99 dp, the same size createSecondaryView gives each
        // smaller item.
        layoutParams.width = DensityUtils.dp2px(AppUtils.getApplication(), 72);
        layoutParams.height = DensityUtils.dp2px(AppUtils.getApplication(), 99);
        secondaryBooksLayout = itemView.findViewById(R.id.cl_secondary_recommend_books);
        this.impressionTracker = impressionTracker;
    }

    @Override
    public void onBind(Object data) {
        final BookMallCellModel model = (BookMallCellModel) data;
        renderCell(model);
    }

    public void renderCell(BookMallCellModel model) {
        // Clears the secondary books from the previous bind first, or rebinding a recycled holder
        // would add them a second time.
        secondaryBooksLayout.removeAllViews();
        cellName = model.getCellName();
        TextView titleView = itemView.findViewById(R.id.title);
        titleView.setText(model.getCellName());
        List<ItemDataModel> dataList = model.getDataList();
        // Runs before the empty check, so a cell with no books still passes its data to
        // bindCellData.
        bindCellData(dataList, model.getCellName(), model.getCellId());
        // With no books the main slot is hidden and nothing more is drawn; the secondary views
        // from the previous bind were already removed above.
        if (CollectionUtils.isEmpty(dataList)) {
            mainBookView.setVisibility(View.GONE);
            return;
        }
        mainBookView.setVisibility(View.VISIBLE);
        for (int i = 0; i < dataList.size(); i++) {
            final ItemDataModel item = dataList.get(i);
            // Index 0 fills the existing main view, and each later index gets a new view, so n
            // books give n - 1 secondary views.
            if (i == 0) {
                View view = itemView.findViewById(R.id.main_recommend_book);
                SimpleDraweeView imageView = view.findViewById(R.id.image);
                ImageLoader.loadImage(imageView, item.getThumbUrl());
                TextView title = view.findViewById(R.id.title);
                title.setText(item.getBookName());
                TextView desc = view.findViewById(R.id.desc);
                desc.setText(item.getDescribe());
                LinearLayout layout = view.findViewById(R.id.tag_layout);
                addTags(layout, item.getTagList());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickInstrumentation.onClick(v);
                        onBookClick(v, item);
                    }
                });
                reportItemShow(view, item, cellName, i, "column");
                // The cast requires the main book view to implement ImpressionItem; any other view
                // type throws ClassCastException here.
                impressionTracker.bindImpression(item, (ImpressionItem) view);
            } else {
                View view = createSecondaryView(item, i);
                secondaryBooksLayout.addView(view);
                impressionTracker.bindImpression(item, (ImpressionItem) view);
            }
        }
    }

    /**
     * Builds one secondary book view, 72dp wide with a 72 by 99 dp cover. Inflating with the
     * Flexbox as parent but without attaching gives the view Flexbox layout params, and the caller
     * adds it. position is the book's index in the cell list, so it starts at 1 here, and it goes
     * into the show report.
     */
    private View createSecondaryView(final ItemDataModel item, final int position) {
        View itemView = LayoutInflater.from(this.itemView.getContext())
                .inflate(R.layout.holder_book_item_vertical, secondaryBooksLayout, false);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = DensityUtils.dp2px(AppUtils.getApplication(), 72);
        View imageLayout = itemView.findViewById(R.id.image);
        ViewGroup.LayoutParams imageParams = imageLayout.getLayoutParams();
        imageParams.width = DensityUtils.dp2px(AppUtils.getApplication(), 72);
        imageParams.height = DensityUtils.dp2px(AppUtils.getApplication(), 99);
        SimpleDraweeView imageView = itemView.findViewById(R.id.image);
        ImageLoader.loadImage(imageView, item.getThumbUrl());
        TextView name = itemView.findViewById(R.id.name);
        name.setText(item.getBookName());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                onBookClick(v, item);
            }
        });
        reportItemShow(itemView, item, cellName, position, "column");
        return itemView;
    }

    /**
     * Replaces the tag views with one small grey bordered TextView per tag. tagList must not be
     * null, because the loop iterates it directly.
     */
    private void addTags(LinearLayout tagLayout, List<String> tagList) {
        tagLayout.removeAllViews();
        for (String s : tagList) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(10);
            textView.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.gray_text));
            textView.setBackgroundResource(R.drawable.shape_border_radius_3_tag);
            textView.setText(s);
            tagLayout.addView(textView);
        }
    }

    /**
     * Reads the cellName field at click time, so it holds the name from the latest renderCell.
     */
    private void onBookClick(View view, ItemDataModel model) {
        PageRecorder recorder = buildBookRecorder(view, model.getBookId(), cellName);
        EventReporter.reportEvent("click", recorder);
        ReaderNavigator.openBookDetail(getContext(), model.getBookId(), recorder);
    }

    /**
     * Builds the recorder for a book click, with the book id as parent_id, the type column and the
     * cell name as string.
     */
    private PageRecorder buildBookRecorder(View view, String bookId, String cellName) {
        PageRecorder recorder = new PageRecorder("store", "operation", "detail",
                ReportHelper.getParentPage(view, "store"))
                .addParam("parent_type", "novel")
                .addParam("parent_id", bookId)
                .addParam("type", "column")
                .addParam("string", cellName);
        return recorder;
    }
}
