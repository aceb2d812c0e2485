/*
 * Decides whether a request is served through the cache. It wraps the url or WebResourceRequest in
 * a CachedRequest that carries this interceptor's CacheConfig. It then filters by enabled state,
 * method, file extension and urlPattern. On a match it returns a CachedResponse result that blocks
 * until loading finishes; null means the request is not handled here.
 */
package com.bytedance.ttwebview.cache;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceInterceptor {
    protected CacheConfig cacheConfig;
    protected Pattern urlPattern;
    protected boolean enabled;
    protected CacheListener listener;

    public boolean isEnabled() {
        return enabled;
    }

    public WebResourceResponse interceptUrl(String url) {
        ResourceRequest request = new CachedRequest(url, cacheConfig);
        return interceptResource(request);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        ResourceRequest cachedRequest = new CachedRequest(request, cacheConfig);
        return interceptResource(cachedRequest);
    }

    public WebResourceResponse interceptResource(ResourceRequest request) {
        if (request == null || urlPattern == null || !isEnabled()) {
            return null;
        }

        String method = request.getMethod();
        // A request without a method passes, and a null methods set allows every method.
        if (!TextUtils.isEmpty(method) && cacheConfig.methods != null && !cacheConfig.methods.contains(method)) {
            return null;
        }

        String url = request.getUrl().toString();
        if (!cacheConfig.extensionFilter.accept(MimeTypeMap.getFileExtensionFromUrl(url))) {
            return null;
        }

        // find is used, so the pattern only needs to match part of the url.
        Matcher matcher = urlPattern.matcher(url);
        if (matcher.find()) {
            return buildResponse(request);
        }

        return null;
    }

    /**
     * The listener is attached first, because the CachedResponse constructor posts openStream at
     * once.
     */
    private WebResourceResponse buildResponse(ResourceRequest request) {
        request.setListener(listener);
        CachedResponse response = new CachedResponse(request);
        return response.buildResponse();
    }
}
