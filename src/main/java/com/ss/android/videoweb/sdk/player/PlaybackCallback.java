package com.ss.android.videoweb.sdk.player;

/**
 * 播放过程的回调
 */
public interface PlaybackCallback {
    /**
     * 播放器准备就绪
     *
     * @param auto 是否自动播放
     */
    void onPrepared(boolean auto);

    /**
     * 播放错误
     */
    void onError(int errorCode, String description);

    /**
     * 播放结束
     */
    void onComplete();

    /**
     * 暂停播放
     */
    void onPause();

    /**
     * 恢复播放
     */
    void onResume();

    /**
     * 重新播放
     */
    void onReplay();


    /**
     * 播放进度更新
     *
     * @param position 当前进度
     * @param duration 总时长
     */
    void onProgressUpdate(int position, int duration);
}
