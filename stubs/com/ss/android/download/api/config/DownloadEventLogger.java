// Stand-in for the ad download SDK: where the engine sends the events of ad app downloads.
package com.ss.android.download.api.config;

import com.ss.android.download.api.b.d;

public interface DownloadEventLogger {
    void onEvent(d event);
}
