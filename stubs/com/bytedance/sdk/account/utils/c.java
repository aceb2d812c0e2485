// Stand-in for the maker's account SDK URL helper: a URL with query parameters appended.
package com.bytedance.sdk.account.utils;

import android.net.Uri;

public class c {
    private final Uri.Builder builder;

    public c(String url) {
        builder = Uri.parse(url).buildUpon();
    }

    /** Appends name=value; a null value is left out. */
    public c a(String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
        return this;
    }

    public String a() {
        return builder.build().toString();
    }
}
