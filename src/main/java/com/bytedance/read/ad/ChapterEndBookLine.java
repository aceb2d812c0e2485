/*
 * Shows one recommended book as a chapter-end card. It reports "show" when the line becomes
 * visible and "click" before opening the book's detail page, each with a PageRecorder naming the
 * book as parent. It also holds the static measure and attach helpers that the other chapter-end
 * lines use to size their views and place them in the page container.
 */
package com.bytedance.read.ad;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.read.api.bookapi.BookInfo;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ViewUtils;
import com.bytedance.read.widget.ChapterEndRecommendView;

/**
 * A recommended book as a chapter-end card; a click opens the book's detail page.
 */
public class ChapterEndBookLine extends Line {
    private final ChapterEndRecommendView bookView;
    private final BookInfo bookInfo;

    public ChapterEndBookLine(final Activity activity, final BookInfo bookInfo) {
        setStyle(2);
        this.bookInfo = bookInfo;
        bookView = new ChapterEndRecommendView(activity);
        bookView.setTagInfoText(bookInfo.category);
        bookView.setTitle(bookInfo.bookName);
        bookView.setDesc(bookInfo.abstraction);
        bookView.setImageUrl(bookInfo.thumbUrl);
        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses one recorder for both the report and the navigation, so both carry the same
                // parameters.
                PageRecorder recorder = getPageRecorder(activity);
                EventReporter.report("click", recorder);
                ReaderNavigator.openBookDetail(activity, bookInfo.bookId, recorder);
            }
        });
    }

    private PageRecorder getPageRecorder(Activity activity) {
        // Creates a new recorder on each call, chained to the activity's current recorder, with
        // parent_type "novel" and the book's id as parent_id.
        return new PageRecorder("reader", "ad", "detail", ReportHelper.getPageRecorder(activity))
                .addParam("parent_type", "novel")
                .addParam("parent_id", bookInfo.bookId);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The view was created with the activity, so its context is cast back to Activity to build
        // the recorder.
        EventReporter.report("show", getPageRecorder((Activity) bookView.getContext()));
    }

    @Override
    public float getMeasuredHeight() {
        return measure(bookView);
    }

    @Override
    public View getView() {
        return bookView;
    }

    @Override
    public void render(FrameLayout container, Canvas canvas, Paint paint) {
        attach(this, bookView, container);
        // Night mode is reapplied on every render and is on only when the reader theme is 5.
        bookView.setNightMode(ReaderSettings.getInstance().getTheme() == 5);
    }

    @NonNull
    @Override
    public String getUniqueId() {
        // A fixed id that every instance of this line shares.
        return "BOOK_END";
    }

    /** Height of view at the screen's width. */
    static float measure(View view) {
        // Measures only while there is no height yet. Once measured, the stored height is returned
        // without measuring again.
        if (view.getMeasuredHeight() <= 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getResources().getDisplayMetrics().heightPixels;
            // The width is exactly the screen width, and the height may go up to the screen
            // height. On a 1080x1920 screen that is 1080 wide and at most 1920 tall.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        }
        return view.getMeasuredHeight();
    }

    /** Puts the line's view into container at the line's top, once. */
    static void attach(Line line, View view, FrameLayout container) {
        // A view already in this container is left in place, so later renders change nothing.
        if (view.getParent() == container) {
            return;
        }
        // A view can have only one parent, and addView would throw if it still had one, so the
        // view is detached from any other parent first.
        ViewUtils.removeFromParent(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Positions the view by its top margin. A top of 300.6 plus a margin of 24 gives 324 after
        // truncation.
        lp.topMargin = (int) (line.getRectF().top + line.getMarginTop());
        container.addView(view, lp);
    }
}
