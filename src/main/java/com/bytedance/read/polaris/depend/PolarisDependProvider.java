/*
 * Opens each rewards page by routing to the web screen, with the page address as its url
 * parameter; the shared INSTANCE holds no state.
 */
package com.bytedance.read.polaris.depend;

import android.app.Activity;

import com.bytedance.polaris.depend.PolarisUrlOpener;
import com.bytedance.router.Router;

/**
 * Opens the rewards pages in the app's web screen (route //webview).
 */
public class PolarisDependProvider implements PolarisUrlOpener {
    private static final PolarisDependProvider INSTANCE = new PolarisDependProvider();

    public static PolarisDependProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void openUrl(Activity activity, String url) {
        Router.buildRoute(activity, "//webview").withParam("url", url).open();
    }
}
