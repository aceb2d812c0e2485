// Stand-in for the ad download SDK: status listener of a download, called on the main thread.
package com.ss.android.download.api.a;

import com.ss.android.download.api.b.e;

public interface d {
    void onIdle();

    void onDownloadStart(c model, a_2 controller);

    void onDownloadActive(e info, int percent);

    void onDownloadPaused(e info, int percent);

    void onDownloadFailed(e info);

    void onInstalled(e info);

    void onDownloadFinished(e info);
}
