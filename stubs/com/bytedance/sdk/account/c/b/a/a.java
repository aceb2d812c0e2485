// Stand-in for the maker's account SDK: the callback of a phone sign-in: signed in, failed with an
// error code, or an image captcha is needed.
package com.bytedance.sdk.account.c.b.a;

import com.bytedance.sdk.account.api.a.d;
import com.bytedance.sdk.account.c.a.c;

public abstract class a {
    public abstract void a(d<c> response);

    public abstract void a(d<c> response, int errorCode);

    public abstract void a(d<c> response, String captcha);
}
