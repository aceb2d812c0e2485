package com.bytedance.sdk.openadsdk.videocache.sourcestorage;

import com.bytedance.sdk.openadsdk.videocache.SourceInfo;

/**
 * Keeps nothing: get always returns null and put discards its input.
 */
public class NoSourceInfoStorage implements SourceInfoStorage {

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
    }

    @Override
    public void release() {
    }
}
