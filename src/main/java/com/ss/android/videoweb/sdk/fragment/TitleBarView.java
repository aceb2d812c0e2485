/*
 * Builds a title bar by inflating a layout into itself, applying a background drawable and caching
 * the back, more, close and title views. The constructor runs initViews, so those views exist
 * before bind or the visibility setters are called. bind then sets the title text and routes each
 * of the three button clicks to one listener.
 */
package com.ss.android.videoweb.sdk.fragment;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.videoweb.sdk.R;

public class TitleBarView extends RelativeLayout {
    private TextView backButton = null;
    private TextView moreButton = null;
    private ImageView closeButton = null;
    private TextView titleText = null;

    /**
     * Callbacks that bind attaches to the back, more and close buttons, one method per button.
     */
    interface TitleBarListener {
        void onBackClicked();
        void onMoreClicked();
        void onCloseClicked();
    }

    public TitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates with this view as the root, so the layout's children become direct children of the
     * title bar and can be found with findViewById below.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.video_web_sdk_web_title_bar, this);

        // From JELLY_BEAN on, setBackground takes the drawable itself; older levels fall back to
        // setBackgroundResource with the same drawable id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(getResources().getDrawable(R.drawable.video_web_sdk_web_title_bar_bg));
        } else {
            setBackgroundResource(R.drawable.video_web_sdk_web_title_bar_bg);
        }

        // These casts assume the layout uses a TextView for back, more and title and an ImageView
        // for close, or a ClassCastException is thrown here.
        backButton = (TextView) findViewById(R.id.video_web_sdk_title_bar_back);
        moreButton = (TextView) findViewById(R.id.video_web_sdk_title_bar_more);
        closeButton = (ImageView) findViewById(R.id.video_web_sdk_title_bar_close);
        titleText = (TextView) findViewById(R.id.video_web_sdk_title_bar_title);
    }


    /**
     * Calling bind again replaces all three click listeners and the title; a null listener leaves
     * the buttons clickable but doing nothing.
     */
    public void bind(final TitleBarListener listener, String title) {
        titleText.setText(title);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked();
                }
            }
        });

    }

    /**
     * Hidden buttons use GONE rather than INVISIBLE, so they take no room in the layout.
     */
    public void setCloseBtnVisibility(boolean visible) {
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setMoreBtnVisibility(boolean visible) {
        if (visible) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    public int getExpectedHeight() {
        return 0;
    }
}
