// Stand-in for the exciting-video (reward video) SDK: the readable listener of a reward video.
package com.ss.android.excitingvideo;

public interface ExcitingVideoListener {
    void onSuccess();

    /** playTime reaching effectivePlayTime earns the reward. */
    void onComplete(int playTime, int effectivePlayTime, int videoDuration);

    void onError(int code, String message);
}
