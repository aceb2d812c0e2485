/*
 * Turns a ResourceRequest into a WebResourceResponse. The constructor posts request.openStream to
 * the ResourceLoader at once, and buildResponse blocks until that task signals or 30 seconds pass.
 * The ready flag, guarded by its own monitor, is the only handoff between the loader task and the
 * caller. The MIME type comes from the url path and the encoding from the platform default
 * charset.
 */
package com.bytedance.ttwebview.cache;

import android.webkit.WebResourceResponse;

import com.bytedance.ttwebview.util.MimeTypeUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

public class CachedResponse {
    public static final String TAG = "h";
    public static String encoding = Charset.defaultCharset().name();

    protected final AtomicBoolean ready = new AtomicBoolean(false);
    protected InputStream stream;
    protected ResourceRequest request;
    protected ResourceResponse networkResponse;

    public String getMimeType(ResourceRequest request) {
        return MimeTypeUtils.getMimeType(request.getUrl().getPath());
    }

    public String getEncoding(ResourceRequest request) {
        return encoding;
    }

    /**
     * Because loading starts here, the request's listener must already be set.
     */
    public CachedResponse(ResourceRequest req) {
        request = req;
        startLoading();
    }

    protected void startLoading() {
        CacheManager.getInstance().getResourceLoader().post(new Runnable() {
            @Override
            public void run() {
                try {
                    stream = request.openStream();
                    networkResponse = request.getNetworkResponse();
                    // Setting the flag and notifying under the same lock that awaitReady checks
                    // keeps a waiter from missing the signal.
                    synchronized (ready){
                        ready.set(true);
                        ready.notifyAll();
                    }
                } catch (Exception e) {
                    // After an exception ready is still set, so awaitReady() returns without
                    // waiting the full 30 seconds.
                    e.printStackTrace();
                    synchronized (ready){
                        ready.set(true);
                        ready.notifyAll();
                    }
                }

            }
        }, 0);

    }

    private void awaitReady() {
        synchronized (ready) {
            // No wait happens when the flag is already set. After a timeout or an interrupt the
            // method simply returns, and buildResponse uses whatever stream has been set by then.
            if(!ready.get()) {
                try {
                    ready.wait(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public WebResourceResponse buildResponse() {
        awaitReady();

        // A null stream, from a failed load or from no cached or network body, gives null.
        if (stream != null) {
            String mimeType = getMimeType(request);
            String encoding = getEncoding(request);
            return new WebResourceResponse(mimeType, encoding, stream);
        }

        return null;
    }
}
