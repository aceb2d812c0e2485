// Stand-in for the exciting-video (reward video) SDK: the readable listener of a reward video, the
// same listener as b_2 under its readable method names.
package com.ss.android.excitingvideo;

public abstract class ExcitingVideoListener implements b_2 {
    public abstract void onSuccess();

    /** playTime reaching effectivePlayTime earns the reward. */
    public abstract void onComplete(int playTime, int effectivePlayTime, int videoDuration);

    public abstract void onError(int code, String message);

    @Override
    public final void a() {
        onSuccess();
    }

    @Override
    public final void a(int code, String message) {
        onError(code, message);
    }

    @Override
    public final void a(int playTime, int effectivePlayTime, int videoDuration) {
        onComplete(playTime, effectivePlayTime, videoDuration);
    }
}
