package com.bytedance.sdk.openadsdk.core.model;

/**
 * One ad creative of an ad answer (AdInfo) or of a cached splash ad. The files here only hold and
 * hand it on; none reads a field of it.
 */
public class MaterialMeta {
}
