/*
 * Frame that takes over the back key while it is visible and has a listener. It consumes both the
 * down and up events but calls onHide only on up, so one press gives one call. Otherwise keys are
 * dispatched normally.
 */
package com.ss.android.adwebview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Holds a page's full-screen video; back leaves full screen through the listener.
 */
public class AdFullscreenVideoFrame extends FrameLayout {
    private Listener listener;

    public AdFullscreenVideoFrame(Context context) {
        super(context);
    }

    public AdFullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE && listener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener.onHide();
            }
            // Returning true for the down event as well keeps that half of the press from reaching
            // other views.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface Listener {
        void onHide();
    }
}
