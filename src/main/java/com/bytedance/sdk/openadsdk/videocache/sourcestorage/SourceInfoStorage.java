package com.bytedance.sdk.openadsdk.videocache.sourcestorage;

import com.bytedance.sdk.openadsdk.videocache.SourceInfo;

/**
 * SourceInfo keyed by url; get may return null, as NoSourceInfoStorage always does.
 */
public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
