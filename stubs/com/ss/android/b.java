// Stand-in for the maker's account SDK: what the app gives the SDK (com.ss.android.b): the
// account host, the application context and the network calls.
package com.ss.android;

import android.content.Context;

public interface b {
    String a();

    Context b();

    com.bytedance.sdk.account.b_2 c();
}
