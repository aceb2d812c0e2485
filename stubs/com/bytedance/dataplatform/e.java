// Stand-in for the maker's client-experiment library: the app's HTTP GET callback (URL -> body).
package com.bytedance.dataplatform;

public interface e {
    String a(String url);
}
