// Stand-in for the ad download SDK: listener of finished or dropped downloads.
package com.ss.android.download.api.a.a;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface a {
    /** The download was cancelled. */
    void a(DownloadInfo info);

    /** The download failed. */
    void a(DownloadInfo info, BaseException exception, String message);

    /** The download finished. */
    void a(DownloadInfo info, String message);

    /** The app was installed. */
    void b(DownloadInfo info, String message);
}
