/*
 * A style-3 Line that shows a view instead of drawing text. The constructor builds the book-end
 * view and the recommendation layout once. render attaches that view to the page's frame at the
 * line's top whenever it has a different parent, and re-applies the theme on every call. onRecycle
 * releases the recommendations' impression tracking.
 */
package com.bytedance.read.reader.model;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.read.http.model.BookInfoResp;
import com.bytedance.read.local.db.DBManager;
import com.bytedance.read.local.db.entity.BookInfo2;
import com.bytedance.read.reader.BookEndView;
import com.bytedance.read.reader.ReaderSettings;
import com.bytedance.read.reader.widget.RecommendPageLayout;
import com.bytedance.read.user.UserManager;
import com.bytedance.read.util.ImpressionUtils;
import com.bytedance.read.util.ViewUtils;

import java.util.List;

/**
 * The book-end page after the last chapter: "finished" or "updating" (from the stored book), a link
 * to the book mall and the recommended books. It fills a whole page (style 3).
 */
public class BookEndLine extends Line {
    private final BookEndView bookEndView;
    private final RecommendPageLayout recommendLayout;

    /**
     * noAd and lastChapterId are not read here.
     */
    public BookEndLine(Activity activity, boolean noAd, List<BookInfoResp> books, String bookId, String lastChapterId) {
        // Style 3 marks the line as filling a whole page.
        setStyle(3);
        bookEndView = new BookEndView(activity);
        // Looks up the stored book for the current user. A missing row gives null, which shows the
        // "updating" state, since only a stored, finished book passes true.
        BookInfo2 book = DBManager.queryBookInfo(UserManager.getInstance().getUserId(), bookId);
        bookEndView.setPageData(book != null && book.isFinished());
        recommendLayout = new RecommendPageLayout(activity);
        recommendLayout.setPageData(books);
        // The recommendations live inside the book-end view, so attaching that one view in render
        // brings both along.
        bookEndView.getContentLayout().addView(recommendLayout);
    }

    @Override
    public float getMeasuredHeight() {
        // The height of the page-margins rect, so the line takes up the page's whole content area.
        return ReaderSettings.getInstance().getPageMargins().height();
    }

    @Override
    public View getView() {
        return bookEndView;
    }

    @Override
    public void render(FrameLayout parentView, Canvas canvas, Paint paint) {
        // Reattaches only when the view sits in another parent or in none. It is removed from its
        // old parent first, because Android refuses to add a view that already has a parent.
        if (bookEndView.getParent() != parentView) {
            ViewUtils.removeFromParent(bookEndView);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getMeasuredHeight());
            // Places the view at the top that setLeftTop gave this line.
            lp.topMargin = (int) getRectF().top;
            parentView.addView(bookEndView, lp);
        }
        // Runs on every render, so a theme change shows on the next draw even when the view is not
        // reattached.
        bookEndView.applyTheme();
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Also stops the impression tracking of the recommended books.
        ImpressionUtils.recycle(recommendLayout);
    }
}
