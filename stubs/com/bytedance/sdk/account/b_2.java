// Stand-in for the maker's account SDK: the app's network calls for the SDK: GET url, POST url
// with form fields, and the SDK error code of a failure.
package com.bytedance.sdk.account;

import android.content.Context;

import java.util.Map;

public interface b_2 {
    String a(int maxLength, String url) throws Exception;

    String a(int maxLength, String url, Map<String, String> params) throws Exception;

    int a(Context context, Throwable throwable);
}
