package com.ss.android.adwebview.base.api;

/**
 * Opens a link of an ad page that leads out of the web (tel:, an app scheme).
 */
public interface g {
    void a(String schema);
}
