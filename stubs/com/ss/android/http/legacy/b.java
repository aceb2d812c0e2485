// Stand-in for the maker's HTTP helpers: a request header.
package com.ss.android.http.legacy;

public interface b {
    String getName();

    String getValue();
}
