// Stand-in for the downloader library: the app's HTTP service that opens download connections.
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface DownloadConnectionFactory {
    /** Opens url with headers, or returns null when it can't be had. */
    DownloadResponse downloadWithConnection(int taskId, String url, List<HttpHeader> headers) throws IOException;
}
