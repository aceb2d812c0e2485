package com.ss.android.adwebview.base.api;

import java.io.InputStream;
import java.util.Map;

/**
 * The host's network: GET requests and file downloads.
 */
public interface f {
    /** The body of GET url on host with params, or null. */
    String a(String host, String url, Map<String, String> params);

    /** The body of url as a stream, or null. */
    InputStream a(String url);
}
