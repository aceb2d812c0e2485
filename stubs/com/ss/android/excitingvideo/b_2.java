// Stand-in for the exciting-video (reward video) SDK: listener of a load or a play.
package com.ss.android.excitingvideo;

public interface b_2 {
    /** Loaded (for a load) or started (for a play). */
    void a();

    void a(int code, String message);

    /** Play finished: play time, effective play time and video duration, in seconds. */
    void a(int playTime, int effectivePlayTime, int videoDuration);
}
