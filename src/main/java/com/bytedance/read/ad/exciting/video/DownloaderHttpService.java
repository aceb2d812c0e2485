/*
 * Adapts the downloader's connection interface to the app's shared OkHttp client from NetClient.
 * Each call builds a request with the given headers, executes it synchronously on the calling
 * thread and wraps the open response. The caller reads the body stream and must call end or cancel
 * to release the connection.
 */
package com.bytedance.read.ad.exciting.video;

import com.bytedance.ttnet.NetClient;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.DownloadConnectionFactory;
import com.ss.android.socialbase.downloader.network.DownloadResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The downloader's HTTP service: opens each download with the app's OkHttp client.
 */
public class DownloaderHttpService implements DownloadConnectionFactory {

    @Override
    public DownloadResponse downloadWithConnection(int taskId, String url, List<HttpHeader> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (HttpHeader header : headers) {
                // addHeader appends, so a header name given twice is sent twice.
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        final Call call = NetClient.get().newCall(builder.build());
        // Blocks until the response headers arrive and throws IOException when the connection
        // fails. Error status codes do not throw; they come back through getResponseCode.
        final Response response = call.execute();
        return new DownloadResponse() {
            @Override
            public InputStream getInputStream() {
                return response.body().byteStream();
            }

            @Override
            public String getResponseHeaderField(String name) {
                return response.header(name);
            }

            @Override
            public int getResponseCode() {
                return response.code();
            }

            @Override
            public void end() {
                response.close();
            }

            @Override
            public void cancel() {
                // Cancelling the call first aborts any read still in progress, then the response
                // is closed.
                call.cancel();
                response.close();
            }
        };
    }
}
