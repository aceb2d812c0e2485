// Stand-in for the maker's account SDK: the account configuration type (the app uses no members).
package com.bytedance.sdk.account.f;

public interface a {
}
