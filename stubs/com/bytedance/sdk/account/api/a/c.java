// Stand-in for the maker's account SDK: the result of an account call: a = success, b = error code,
// c = error message.
package com.bytedance.sdk.account.api.a;

public class c {
    public boolean a;
    public int b;
    public String c;

    public c(boolean success, int errorCode, String errorMessage) {
        a = success;
        b = errorCode;
        c = errorMessage;
    }
}
