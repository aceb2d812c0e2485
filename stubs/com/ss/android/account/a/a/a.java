// Stand-in for the maker's account SDK: the app's provider of the SDK's account configuration.
package com.ss.android.account.a.a;

public interface a {
    com.bytedance.sdk.account.f.a a();
}
