package com.bytedance.polaris.depend;

import android.app.Activity;

/**
 * Opens a web page of the rewards service in the host's web container.
 */
public interface PolarisUrlOpener {
    void openUrl(Activity activity, String url);
}
