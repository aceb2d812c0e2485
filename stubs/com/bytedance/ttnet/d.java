// Stand-in for the maker's network library (TTNet, obfuscated name ttnet.d): takes the user agent
// that NetClient sends with each request.
package com.bytedance.ttnet;

public class d {
    static volatile String userAgent;

    public static void a(String userAgent) {
        d.userAgent = userAgent;
    }
}
