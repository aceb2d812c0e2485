// Stand-in for the maker's client-experiment library: the app's experiment configuration (the app
// gives no members).
package com.bytedance.dataplatform;

public interface g {
}
