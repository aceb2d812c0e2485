// Stand-in for the maker's client-experiment library: the app's JSON parser callback.
package com.bytedance.dataplatform;

public interface f {
    <T> T a(String json, Class<T> type);
}
