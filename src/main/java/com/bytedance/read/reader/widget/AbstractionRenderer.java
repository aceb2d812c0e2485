package com.bytedance.read.reader.widget;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a book's abstract in a few lines; when it is longer, the "more" view appears and a tap on
 * it shows the whole text.
 */
public class AbstractionRenderer {
    private static final int COLLAPSED_LINES = 4;

    private final TextView textView;
    private final View moreView;

    public AbstractionRenderer(TextView textView, View moreView) {
        this.textView = textView;
        this.moreView = moreView;
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbstractionRenderer.this.textView.setMaxLines(Integer.MAX_VALUE);
                AbstractionRenderer.this.moreView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs the text view laid out, so that its width is known.
     */
    public void setText(String text) {
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setText(text);
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        boolean longer = false;
        if (width > 0 && text != null) {
            Layout layout = new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
            longer = layout.getLineCount() > COLLAPSED_LINES;
        }
        if (longer) {
            textView.setMaxLines(COLLAPSED_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        moreView.setVisibility(longer ? View.VISIBLE : View.GONE);
    }
}
