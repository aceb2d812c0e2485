/*
 * Resolves one resource request against the disk cache and falls back to a network fetch through
 * the CacheListener. openStream decides whether the stored text can be served, using the expiry
 * and content-hash checks, which are skipped when forceCache is set. Otherwise it calls
 * revalidate, which sends a conditional request built from the entry's validators. A 200 body
 * marks the entry updated so that saveToCache writes it back. With asyncUpdate, a cached body is
 * returned at once while a task on the ResourceLoader revalidates it and stores the result.
 * setListener must be called before openStream.
 */
package com.bytedance.ttwebview.cache;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CachedRequest implements ResourceRequest {
    private WebResourceRequest webRequest;
    private ResourceResponse networkResponse;
    private CacheEntry cacheEntry;
    private InputStream body;
    private CacheConfig config;
    private String url;
    private CacheListener listener;

    public CachedRequest(WebResourceRequest request, CacheConfig config) {
        webRequest = request;
        this.config = config;
    }

    public CachedRequest(String url, CacheConfig config) {
        this.url = url;
        this.config = config;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }


    /**
     * Returns null for url-only requests and below API 21; ResourceInterceptor lets a null method
     * pass its method filter.
     */
    @Override
    public String getMethod() {
        if (webRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return webRequest.getMethod();
        }
        return null;
    }

    public Map<String, String> getRequestHeaders() {
        if (webRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return webRequest.getRequestHeaders();
        }
        return null;
    }

    /**
     * For url-only requests, or below API 21, the stored string is parsed instead.
     */
    @Override
    public Uri getUrl() {
        if (webRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return webRequest.getUrl();
        }

        return Uri.parse(url);
    }

    private void sendRequest() {
        String method = getMethod();
        if (TextUtils.isEmpty(method)) {
            method = "GET";
        }

        Map<String, String> headers = getRequestHeaders();
        if (headers == null) {
            headers = new HashMap<>();
        }

        if (cacheEntry != null) {
            String etag = cacheEntry.getETag();
            if (!TextUtils.isEmpty(etag)) {
                headers.put("If-None-Match", etag);
            }

            Long lastModified = cacheEntry.getLastModified();
            // A zero Last-Modified, as in the new entry built in openStream, sends no
            // If-Modified-Since header.
            if (lastModified != null && lastModified > 0) {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                // FileCache stores Last-Modified 8 hours ahead, so the offset is taken off again.
                headers.put("If-Modified-Since", format.format(new Date(lastModified - TimeUnit.HOURS.toMillis(8))));
            }
        }

        // The listener performs the real request; a null listener makes this throw.
        networkResponse = listener.performRequest(method, getUrl().toString(), headers);
    }

    @Override
    public ResourceResponse getNetworkResponse() {
        return networkResponse;
    }

    @Override
    public InputStream openStream() {
        String text = null;
        // The entry is kept in the field so that revalidate and saveToCache work on the same
        // entry.
        cacheEntry = getCache().getEntryFor(this);
        boolean valid = cacheEntry != null;

        // Example: with checkExpires set, an entry whose expires lies 1000 ms before now fails
        // here and leads to a network fetch.
        if (valid && config.checkExpires && !config.forceCache) {
            valid = cacheEntry.getExpires() > System.currentTimeMillis();
        }

        if (valid) {
            text = getCache().readText(cacheEntry.getKey());
            valid = !TextUtils.isEmpty(text);
        }

        if (valid && config.checkContent && !config.forceCache) {
            String hash = CacheUtils.hashText(text);
            valid = TextUtils.equals(hash, cacheEntry.getContentHash());
        }

        // 缓存不可用时已经请求过网络
        boolean done = false;
        if (!valid) {
            if (cacheEntry == null) {
                // The new entry has the request's cache key, empty validators and zero times, so
                // the first fetch is unconditional and a 200 can be stored under the right key.
                cacheEntry = new CacheEntry(getCache().cacheKey(this), getUrl().toString(), "", "", 0L, Long.valueOf(0L), 0L);
            }
            revalidate();
            done = true;
        }

        // A body from the network is stored and returned, without the async step below.
        if (body != null) {
            saveToCache();
            return body;
        }

        if (!TextUtils.isEmpty(text)) {
            body = new ByteArrayInputStream(text.getBytes());
        }

        // When the cache was valid, the task revalidates and stores any new body for the next
        // load; when the network was already tried, it only calls saveToCache.
        if (config.asyncUpdate) {
            final boolean fetched = done;
            CacheManager.getInstance().getResourceLoader().post(new Runnable() {
                @Override
                public void run() {
                    if (!fetched) {
                        revalidate();
                    }
                    saveToCache();
                }
            }, 0);
        }

        return body;
    }

    /**
     * Returns true only for 304. A 200 replaces body and marks the entry updated; any other
     * status, or a null response, leaves both unchanged.
     */
    protected boolean revalidate() {
        sendRequest();

        boolean done = false;
        if (networkResponse != null) {
            int statusCode = networkResponse.getStatusCode();
            if (statusCode == 304) {
                done = true;
            } else if (statusCode == 200) {
                body = networkResponse.getBody();
                if (cacheEntry != null) {
                    cacheEntry.setUpdated(true);
                }
            }
        }

        return done;
    }

    /**
     * Reading the body consumes the stream, so when readStream returns bytes, body is rebuilt over
     * them and the caller can still read it.
     */
    protected void saveToCache() {
        boolean can = cacheEntry != null && cacheEntry.isUpdated() && networkResponse != null && body != null;
        if (can) {
            ByteArrayOutputStream output = CacheUtils.readStream(body);
            getCache().storeResponse(this, networkResponse, output, cacheEntry);
            if (output != null) {
                body = new ByteArrayInputStream(output.toByteArray());
            }
        }
    }

    protected ResourceCache getCache() {
        return CacheManager.getInstance().getDiskCache();
    }
}
