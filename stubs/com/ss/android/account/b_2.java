// Stand-in for the maker's account SDK: holder of the default account configuration.
package com.ss.android.account;

public class b_2 {
    public static class a implements com.bytedance.sdk.account.f.a {
    }
}
