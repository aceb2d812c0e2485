/*
 * A frame that inflates the layout_empty resource into itself and lets callers set its image and
 * text to show a placeholder picture and message.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.read.R;

public class EmptyView extends FrameLayout {

    private ImageView emptyImage;

    private TextView emptyText;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing true attaches the inflated views to this frame, so the findViewById lookups
        // below search them; a missing id leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyText = (TextView) findViewById(R.id.empty_text);
    }

    public void setEmptyImage(int id) {
        emptyImage.setImageResource(id);
    }

    public void setEmptyText(CharSequence text) {
        emptyText.setText(text);
    }
}
