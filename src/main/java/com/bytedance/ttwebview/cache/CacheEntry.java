/*
 * Holds the metadata FileCache keeps for one cached resource. The key names its body file. The
 * ETag and Last-Modified values are what CachedRequest sends back as conditional headers. The
 * expiry time is checked before the stored copy is used, the content hash is compared with the
 * stored text, and the store time is recorded. The updated flag is set when a 200 response
 * replaces the body, and CachedRequest stores a response only when it is set.
 */
package com.bytedance.ttwebview.cache;

/**
 * 缓存信息数据
 */
public class CacheEntry {
    //缓存的唯一标识
    private String key;
    //资源文件的url
    private String url;
    //etag
    private String eTag;
    //过期时间
    private long expires;
    //最后修改时间
    private Long lastModified;
    //存储内容hash
    private String contentHash;
    //存储时间
    private long storedTime;
    //标识是否更新过
    private boolean updated = false;

    /**
     * The argument order differs from the field order: key, url, eTag, contentHash, then expires,
     * lastModified and storedTime.
     */
    public CacheEntry(String key, String url, String eTag, String contentHash, long expires, Long lastModified, long storedTime) {
        this.url = url;
        this.key = key;
        this.expires = expires;
        this.eTag = eTag;
        this.lastModified = lastModified;
        this.contentHash = contentHash;
        this.storedTime = storedTime;
    }

    /**
     * Leaves every field at its default, so lastModified stays null until set;
     * FileCache.storeResponse fills every field before saving.
     */
    public CacheEntry() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String etag) {
        this.eTag = etag;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    public long getStoredTime() {
        return storedTime;
    }

    public void setStoredTime(long storedTime) {
        this.storedTime = storedTime;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }
}
