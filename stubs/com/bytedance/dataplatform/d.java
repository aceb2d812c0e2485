// Stand-in for the maker's client-experiment library: the app's log callback.
package com.bytedance.dataplatform;

public interface d {
    void a(String log);
}
