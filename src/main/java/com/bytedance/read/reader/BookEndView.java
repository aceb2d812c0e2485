/*
 * Shows the end-of-book page: a title saying whether the book is finished or still updating, a
 * tappable hint that leads to the book mall, and a container that callers fill through
 * getContentLayout. setPageData picks the title and colours the views. applyTheme recolours only
 * when the reader theme differs from the one last seen, then tells every ContentWidget in the
 * container. Tapping the hint reports a "store" click and then opens the book mall.
 */
package com.bytedance.read.reader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ClickInstrumentation;
import com.bytedance.read.R;
import com.bytedance.read.reader.widget.ContentWidget;
import com.bytedance.read.report.PageRecorder;
import com.bytedance.read.report.EventReporter;
import com.bytedance.read.report.ReportHelper;
import com.bytedance.read.util.ReaderNavigator;

/**
 * 书籍最后一章的界面
 */
public class BookEndView extends FrameLayout {

    private TextView titleView;

    private TextView hintToMallView;

    private ViewGroup contentLayout;

    /**
     * Last theme handled by applyTheme. It starts at 1, so when the settings already report theme
     * 1 the first applyTheme call returns early and colours come only from setPageData.
     */
    private int themeId = 1;

    public BookEndView(@NonNull Context context) {
        this(context, null);
    }

    public BookEndView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookEndView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initViews, since findViewById can only find the children this
        // call attaches.
        inflate(context, R.layout.widget_book_end_layout, this);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        hintToMallView = findViewById(R.id.hint_to_mall);
        contentLayout = findViewById(R.id.content_layout);
        hintToMallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickInstrumentation.onClick(v);
                // The click is reported before navigating, using the page recorder that
                // ReportHelper finds for the clicked view.
                reportClick("store");
                ReaderNavigator.openBookMall(v.getContext(), ReportHelper.getPageRecorder(v));
            }
        });
    }

    public void setPageData(boolean bookFinish) {
        // true gives the book_finish text and false gives book_updating.
        int titleResId = bookFinish ? R.string.book_finish : R.string.book_updating;
        titleView.setText(getContext().getResources().getText(titleResId));
        applyColors();
    }

    public void applyTheme() {
        // Comparing with the cached id skips recolouring and child notification when the theme has
        // not changed.
        if (themeId == ReaderSettings.getInstance().getTheme())
            return;
        themeId = ReaderSettings.getInstance().getTheme();
        applyColors();
        if (contentLayout != null) {
            int childCount = contentLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = contentLayout.getChildAt(i);
                // Only ContentWidget children are told about the change, always with false. Other
                // children keep their colours.
                if (child instanceof ContentWidget) {
                    ((ContentWidget) child).onThemeChanged(false);
                }
            }
        }
    }

    private void applyColors() {
        int textColor = ReaderSettings.getInstance().getTextColor();
        titleView.setTextColor(textColor);
        hintToMallView.setTextColor(textColor);
        // The arrow is fetched again from the current forward-icon resource each time, so it
        // follows the theme. It is placed at the end position with its intrinsic bounds.
        Drawable arrow = ContextCompat.getDrawable(getContext(), ReaderSettings.getInstance().getForwardIconRes());
        hintToMallView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    private void reportClick(String clickType) {
        // The event carries "reader", "recommend" and the click type, built on the page recorder
        // found for this view.
        EventReporter.report("click", new PageRecorder(
                "reader", "recommend", clickType,
                ReportHelper.getPageRecorder(this)));
    }
}
