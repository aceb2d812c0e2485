// Stand-in for the video engine: its log switch. The MediaPlayer-based engine logs its errors through
// android.util.Log whatever the switch says.
package com.ss.ttvideoengine.f;

public final class c {

    private c() {
    }

    public static void a(int switchOn, int level) {
    }
}
