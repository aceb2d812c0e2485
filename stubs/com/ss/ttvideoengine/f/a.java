// Stand-in for the video engine: a playback error.
package com.ss.ttvideoengine.f;

public class a {
    /** Error code. */
    public final int a;
    /** Description. */
    public final String d;

    public a(int code, String description) {
        a = code;
        d = description;
    }
}
