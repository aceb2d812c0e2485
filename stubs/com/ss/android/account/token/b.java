// Stand-in for the maker's account token SDK: its configuration builder (refresh on/off, refresh
// interval, event callback); the plain stand-in has no refresh to configure.
package com.ss.android.account.token;

public class b {
    public b a(boolean enabled) {
        return this;
    }

    public b a(long intervalMs) {
        return this;
    }

    public b a(g eventCallback) {
        return this;
    }
}
