// Stand-in for the maker's account SDK: the callback of an account call, given its result.
package com.bytedance.sdk.account.api.a;

public abstract class a<T> {
    public abstract void a(T result);
}
