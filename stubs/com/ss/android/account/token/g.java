// Stand-in for the maker's account token SDK: the app's event callback.
package com.ss.android.account.token;

import org.json.JSONObject;

public interface g {
    void a(String category, JSONObject params, JSONObject values);
}
