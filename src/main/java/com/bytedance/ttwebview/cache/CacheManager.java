/*
 * Process-wide singleton that routes WebView resource requests through the registered
 * ResourceInterceptor objects in the order they were added, and takes the first non-null response.
 * It also creates, on first use, the shared FileCache and DefaultResourceLoader that CachedRequest
 * and CachedResponse reach through getInstance(). setCacheDir must be called before the first
 * getDiskCache call, because FileCache rejects an empty path.
 */
package com.bytedance.ttwebview.cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.bytedance.ttwebview.cache.loader.DefaultResourceLoader;
import com.bytedance.ttwebview.cache.loader.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {
    private static CacheManager instance;
    protected ResourceLoader resourceLoader;
    private String cacheDir;
    private List<ResourceInterceptor> handlers = new ArrayList<>();
    private boolean initialized = false;
    private ResourceCache diskCache;
    private CacheManager() {

    }
    public static synchronized CacheManager getInstance(){
        if(instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void addInterceptor(ResourceInterceptor interceptor) {
        handlers.add(interceptor);
    }

    /**
     * Returns null when the list is empty or every interceptor returns null.
     */
    public WebResourceResponse interceptUrl(String url) {

        for (ResourceInterceptor interceptor : handlers) {
            WebResourceResponse response = interceptor.interceptUrl(url);
            if (response != null) {
                return response;
            }
        }

        return null;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        for (ResourceInterceptor interceptor : handlers) {
            WebResourceResponse response = interceptor.interceptRequest(request);
            if (response != null) {
                return response;
            }
        }

        return null;
    }

    /**
     * Built once, on the first call, from the cacheDir set at that moment; a later setCacheDir
     * does not change the cache that already exists.
     */
    public ResourceCache getDiskCache() {
        if (diskCache == null) {
            synchronized (com.bytedance.ttwebview.WebViewManager.class) {
                if (diskCache == null) {
                    diskCache = new FileCache(cacheDir);
                }
            }
        }

        return diskCache;
    }

    /**
     * Creates a DefaultResourceLoader on first use, unless the protected field was already set.
     */
    public ResourceLoader getResourceLoader() {
        if (resourceLoader == null) {
            synchronized (com.bytedance.ttwebview.WebViewManager.class) {
                if (resourceLoader == null) {
                    resourceLoader = new DefaultResourceLoader();
                }
            }
        }

        return resourceLoader;
    }


}
