package com.bytedance.sdk.openadsdk.videocache;

/**
 * What the video cache knows of one source URL, kept by a SourceInfoStorage. The files here only
 * hand it on; none reads a field of it.
 */
public class SourceInfo {
}
