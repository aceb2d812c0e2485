/*
 * Opens HTTP connections for the downloader and wraps successful ones as DownloadResponse objects.
 * getConnection sets the headers, connects, and follows 3xx redirects itself by recursing on the
 * Location header. downloadWithConnection accepts only a 2xx status, copies the response headers
 * into a map and wraps the body stream, unzipping it when the encoding mentions gzip. The caller
 * releases the connection by calling end().
 */
package com.bytedance.sdk.openadsdk.downloadnew.downlib.config;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.DownloadConnectionFactory;
import com.ss.android.socialbase.downloader.network.DownloadResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LibUrlConnection4DZ implements DownloadConnectionFactory {

    protected final WeakReference<Context> mContextRef;

    public LibUrlConnection4DZ(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public DownloadResponse downloadWithConnection(int taskId, String url, List<HttpHeader> headers) throws IOException {
        // Null means an empty URL, a redirect with no usable Location, or a failure while opening
        // the connection.
        HttpURLConnection connection = getConnection(url, headers);
        if (connection == null) {
            return null;
        }
        // Example: a 302 pointing to a file was already followed in getConnection, so the code
        // here is that file's 200; a 404 skips the block, disconnects and returns null.
        final int code = connection.getResponseCode();
        if (code >= 200 && code < 300) {
            final Map<String, String> headerMap = getResponseHeader(connection);
            InputStream inputStream = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            // The check uses contains rather than equals, so a value such as x-gzip is unwrapped
            // too; other encodings pass through raw.
            if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            // inputStream is reassigned above, so it is copied to a final local that the anonymous
            // class can capture.
            final InputStream inputStream1 = inputStream;
            final HttpURLConnection conn = connection;
            return new DownloadResponse() {

                @Override
                public InputStream getInputStream() {
                    return inputStream1;
                }

                @Override
                public String getResponseHeaderField(String name) {
                    return headerMap.get(name);
                }

                @Override
                public int getResponseCode() {
                    return code;
                }

                @Override
                public void end() {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        // ignore
                    }
                }

                @Override
                public void cancel() {

                }
            };
        }
        connection.disconnect();
        return null;
    }

    @Nullable
    private HttpURLConnection getConnection(String url, List<HttpHeader> headers){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand below so that each hop is requested again with the
            // caller's headers.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            if (headers != null && !headers.isEmpty()) {
                for (HttpHeader header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            connection.connect();
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                return connection;
            } else if (code >= 300 && code < 400) {
                // follow redirects manually
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // A missing Location makes the recursive call return null through the empty-URL
                // check.
                return getConnection(location, headers);
            }
        } catch (Exception e) {
            // ignore
        }
        // Reached for codes outside 200–399 and after exceptions: it returns the connection as it
        // is, or null if opening failed; downloadWithConnection then rejects any code that is not
        // 2xx.
        return connection;
    }

    private Map<String, String> getResponseHeader(HttpURLConnection connection) {
        Map<String, String> map = new HashMap<>();
        int size = connection.getHeaderFields().size();
        // Reads headers by index until no value is found; a repeated name keeps its last value,
        // and the index-0 key may be null, which HashMap accepts, so getResponseHeaderField
        // lookups are exact and case-sensitive.
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            String headKey = connection.getHeaderFieldKey(i);
            String headValue = connection.getHeaderField(i);
            map.put(headKey, headValue);
        }
        return map;
    }
}
