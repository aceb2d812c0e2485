package com.bytedance.sdk.account.platform.b;

import android.os.Bundle;

/**
 * Callback of a platform's authorization: a(Bundle) with the answer (the WeChat one holds
 * "auth_code" and "state"), a(b) with the error.
 */
public interface a {
    void a(Bundle data);

    void a(b error);
}
