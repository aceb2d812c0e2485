/*
 * Stores cached resource bodies as files under one directory and their CacheEntry metadata through
 * CacheStore. Each file is named by a key that CacheUtils.toKey derives from the request's host
 * plus path, so urls that differ only in their query share one entry. storeResponse fills the
 * entry from the response headers, hashes and writes the bytes, then saves the entry.
 * CachedRequest later reads these back through getEntryFor and readText.
 */
package com.bytedance.ttwebview.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttwebview.cache.store.CacheStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件缓存存储
 */
public class FileCache implements ResourceCache {

    private String cacheDir;

    public FileCache(String cacheDirPath) {

        // A null or empty path throws, so CacheManager.setCacheDir must run before the first
        // getDiskCache call.
        if(TextUtils.isEmpty(cacheDirPath)) {
            throw new NullPointerException("cacheDirPath cannot be empty");
        }
        cacheDir = cacheDirPath;
        // A trailing separator is ensured because resolvePath joins directory and key by plain
        // concatenation.
        if (!cacheDir.endsWith(File.separator)) {
            cacheDir = cacheDirPath + File.separator;
        }
        ensureDirectory(cacheDir);
    }

    protected void ensureDirectory(String cacheDir) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public String readText(String key) {
        return CacheUtils.readFile(new File(resolvePath(key)));
    }

    @Override
    public String cacheKey(ResourceRequest request) {
        Uri url = request.getUrl();
        return CacheUtils.toKey(url.getHost() + url.getPath());
    }

    public String resolvePath(String key) {
        return cacheDir + key;
    }

    public void writeBytes(String key, byte[] bytes) {
        CacheUtils.writeFile(bytes, resolvePath(key));
    }

    public CacheEntry getEntry(String key) {
        return CacheStore.get(key);
    }

    public void saveEntry(ResourceRequest request, CacheEntry entry) {
        CacheStore.save(entry);
    }

    @Override
    public CacheEntry getEntryFor(ResourceRequest request) {
        return getEntry(cacheKey(request));
    }

    @Override
    public void storeResponse(ResourceRequest request, ResourceResponse response, ByteArrayOutputStream stream, CacheEntry entry) {
        // Without an entry, a new one is built from the request url and cache key; CachedRequest
        // passes its own entry.
        if (entry == null) {
            entry = new CacheEntry();
            entry.setUrl(request.getUrl().toString());
            entry.setKey(cacheKey(request));
        }

        byte[] bytes = stream.toByteArray();
        entry.setExpires(parseExpires(response));
        entry.setETag(parseETag(response));
        entry.setLastModified(parseLastModified(response));
        entry.setContentHash(CacheUtils.hashBytes(bytes));
        entry.setStoredTime(System.currentTimeMillis());

        writeBytes(entry.getKey(), bytes);
        saveEntry(request, entry);
    }

    protected Long parseExpires(ResourceResponse response) {
        try {
            String cacheControl = response.getHeader("Cache-Control");
            if (!TextUtils.isEmpty(cacheControl)) {
                Pattern pattern = Pattern.compile("max-age=(\\d+)");
                Matcher matcher = pattern.matcher(cacheControl);
                // Example: max-age=600 gives now plus 600000 ms. max-age takes precedence over
                // Expires.
                if (matcher.find()) {
                    return System.currentTimeMillis() + (Long.valueOf(matcher.group(1)) * 1000);
                }
            }

            String expires = response.getHeader("Expires");
            if (!TextUtils.isEmpty(expires)) {
                Long mills = parseHttpDate(expires);
                if (mills != null) {
                    return mills;
                }
            }

            // With neither header the entry expires at once, so with checkExpires the next load
            // goes to the network.
            return System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }

    protected String parseETag(ResourceResponse response) {
        String eTag = response.getHeader("ETag");
        if (TextUtils.isEmpty(eTag)) {
            return "";
        }

        // Lower-cases the value and removes every "w/" and double quote, so W/"Abc" is stored as
        // abc and sent back that way in If-None-Match.
        return eTag.toLowerCase().replace("w/", "").replace("\"", "");
    }

    /**
     * A missing or unparsable Last-Modified falls back to the current time, without the 8-hour
     * shift.
     */
    protected Long parseLastModified(ResourceResponse response) {
        String lastModified = response.getHeader("Last-Modified");
        Long time = parseHttpDate(lastModified);
        if (time != null) {
            return time.longValue();
        }

        return System.currentTimeMillis();
    }

    /**
     * Returns null on any parse failure, including a null string. A parsed time is shifted 8 hours
     * forward, for Expires and Last-Modified alike, and CachedRequest subtracts this before
     * sending If-Modified-Since.
     */
    protected Long parseHttpDate(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss z", Locale.US);
        TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
        format.setTimeZone(gmtTimeZone);
        try {
            long time = format.parse(dateStr).getTime();
            return time + TimeUnit.HOURS.toMillis(8);
        } catch (Exception e) {
            return null;
        }
    }
}
