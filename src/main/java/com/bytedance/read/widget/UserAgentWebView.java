/*
 * A web view that appends app values from AppInfo to the default user agent once per process and
 * passes scroll changes to one optional listener.
 */
package com.bytedance.read.widget;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.bytedance.read.app.AppInfo;
import com.bytedance.ttwebview.TTWebView;

public class UserAgentWebView extends TTWebView {

    private static String userAgent;

    private OnScrollChangedListener scrollListener;

    public UserAgentWebView(Context context) {
        super(context);
    }

    @Override
    protected void configureSettings() {
        super.configureSettings();
        WebSettings settings = getSettings();
        // Double-checked locking builds the shared string on first use, and later instances reuse
        // it. The result is the default agent, a space, AppInfo's b(), a slash, then the version
        // name.
        if (TextUtils.isEmpty(userAgent)) {
            synchronized (UserAgentWebView.class) {
                if (TextUtils.isEmpty(userAgent)) {
                    userAgent = settings.getUserAgentString() + " " + AppInfo.getInstance(getContext()).b()
                            + "/" + AppInfo.getInstance(getContext()).getVersionName();
                }
            }
        }
        settings.setUserAgentString(userAgent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is held: setting another replaces it, and null stops the callbacks.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

}
