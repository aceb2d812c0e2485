// Stand-in for the maker's account SDK: the response of a sign-in call; e is its payload.
package com.bytedance.sdk.account.api.a;

public class d<T> {
    public final T e;

    public d(T payload) {
        e = payload;
    }
}
