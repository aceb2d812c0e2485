/*
 * Shows a recommended book inside a chapter as a reader line backed by one ReaderAdView. The
 * constructor fills the view from the book data and wires a click that reports and opens the
 * book's URL, and onVisible reports a show event. Both reports use a page recorder parented to the
 * current reader activity's recorder. render() attaches the view to the reader's container.
 */
package com.bytedance.read.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.http.model.BookMiddleRecommendResp;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.ReaderTracker;
import com.bytedance.read.reader.model.Line;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.base.utils.Logger2;
import com.bytedance.read.util.ReaderNavigator;
import com.bytedance.read.util.ViewUtils;
import com.bytedance.read.widget.ReaderAdView;

public class RecommendMiddleLine extends Line {
    private final ReaderAdView adLayout;
    private final BookMiddleRecommendResp bookInfo;

    public RecommendMiddleLine(Context context, BookMiddleRecommendResp bookInfo) {
        adLayout = new ReaderAdView(context, true);
        this.bookInfo = bookInfo;
        setStyle(2);
        initLayout();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A null book means nothing was bound, so there is nothing to report.
        if (bookInfo == null) {
            return;
        }
        EventReporter.report("show", getPageRecorder());
        Logger2.info("章节中间书籍被展示，bookName = %s", bookInfo.getBookName());
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        if (bookInfo == null) {
            return;
        }
        Logger2.info("章节中间书籍被隐藏，bookName = %s", bookInfo.getBookName());
    }

    private void initLayout() {
        // With a null book the view stays unfilled and gets no click listener, so the listener can
        // rely on bookInfo being set.
        if (bookInfo == null) {
            return;
        }
        adLayout.setImageUrl(bookInfo.getImage());
        adLayout.setTitle(bookInfo.getBookName());
        adLayout.setDesc(bookInfo.getHint());
        adLayout.setActionText(bookInfo.getButton());
        adLayout.setAdFromVisibility(View.GONE);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                PageRecorder recorder = getPageRecorder();
                EventReporter.report("click", recorder);
                ReaderNavigator.openUrl(getSafeContext(), bookInfo.getUrl(), recorder);
            }
        });
    }

    private PageRecorder getPageRecorder() {
        // Builds a new recorder on every call; getBookId() needs a non-null book, which both
        // callers ensure.
        PageRecorder recorder = new PageRecorder("reader", "ad", "detail", getParentPageRecorder());
        recorder.addParam("parent_type", "novel"); // 广告父节点是小说
        recorder.addParam("parent_id", bookInfo.getBookId());
        return recorder;
    }

    private Context getSafeContext() {
        // Prefers the activity the tracker reports as current, and falls back to the view's own
        // context from the constructor.
        Context ctx = ReaderTracker.getInstance().getCurrentActivity();
        return ctx == null ? adLayout.getContext() : ctx;
    }

    private PageRecorder getParentPageRecorder() {
        return ReportHelper.getPageRecorder((Object) ReaderTracker.getInstance().getCurrentActivity());
    }

    @Override
    public float getMeasuredHeight() {
        // Measures only while the view has no height: exactly the screen width, and at most the
        // screen height.
        if (adLayout.getMeasuredHeight() <= 0) {
            int width = adLayout.getResources().getDisplayMetrics().widthPixels;
            int heightSpec = View.MeasureSpec.makeMeasureSpec(adLayout.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            adLayout.measure(widthSpec, heightSpec);
        }
        return adLayout.getMeasuredHeight();
    }

    @Override
    public void render(FrameLayout container, Canvas canvas, Paint paint) {
        View child = getView();
        if (child == null) {
            return;
        }
        // The view is attached only when it is not already in this container, and it is removed
        // from any other parent first, since an Android view can have only one parent.
        if (child.getParent() != container) {
            ViewUtils.removeFromParent(child);
            FrameLayout.LayoutParams lp;
            // Existing FrameLayout params are kept, so a moved view keeps its earlier top margin;
            // new params are full width and wrap content, placed at the top of this line's rect.
            if (child.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            } else {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) getRectF().top;
            }
            container.addView(child, lp);
        }
        // Set on every render so a theme change shows on the next draw; theme value 5 turns it on.
        adLayout.setNightMode(ReaderSettings.getInstance().getTheme() == 5);
    }

    @Nullable
    @Override
    public View getView() {
        return adLayout;
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        adLayout.removeAllViews();
    }

    @NonNull
    @Override
    public String getUniqueId() {
        // Every instance returns the same id.
        return "BOOK_MIDDLE";
    }
}
