/*
 * Blue bar with centered white text whose label comes from string resources, chosen by a state
 * code. setState is setStateWithProgress with percent 0. Only the active state formats the percent
 * into its text.
 */
package com.ss.android.adwebview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.ss.android.adwebview.R;

/**
 * The landing page's download bar: its text follows the download's state (0 idle, 1 downloading,
 * 2 paused, 3 downloaded, 4 installed, 5 failed).
 */
public class DownloadButton extends TextView {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_INSTALLED = 4;
    public static final int STATE_FAILED = 5;

    public DownloadButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#2A90D7"));
        // Starting in the idle state means a new bar shows the idle label rather than empty text.
        setState(STATE_IDLE);
    }

    public void setState(int state) {
        setStateWithProgress(state, 0);
    }

    public void setStateWithProgress(int state, int percent) {
        switch (state) {
            case STATE_ACTIVE:
                // The percent is a format argument of the resource string, for example 42 for 42
                // percent, and is not clamped to 0..100.
                setText(getResources().getString(R.string.webview_sdk_downloading, percent));
                break;
            case STATE_PAUSED:
                setText(R.string.webview_sdk_download_continue);
                break;
            case STATE_FINISHED:
                setText(R.string.webview_sdk_download_install);
                break;
            case STATE_INSTALLED:
                setText(R.string.webview_sdk_downloading_open);
                break;
            case STATE_FAILED:
                setText(R.string.webview_sdk_downloading_retry);
                break;
            // Any code outside 1..5, including negatives, shows the idle label just as STATE_IDLE
            // does.
            default:
                setText(R.string.webview_sdk_download_now);
                break;
        }
    }
}
