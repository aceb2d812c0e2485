package com.ss.android.common;

import android.content.Context;

/**
 * Stand-in for the maker's app-context interface (obfuscated names) that the app's AppInfo
 * implements and hands to SDKs: a context, app name, version name, channel, tweaked channel,
 * version code, device id, update version code, manifest version code, app id, AB fields.
 */
public interface b_2 {
    Context a();

    String b();

    String c();

    String d();

    String e();

    int f();

    String g();

    int h();

    int i();

    int j();

    String k();

    long l();

    String m();

    String n();

    String o();
}
