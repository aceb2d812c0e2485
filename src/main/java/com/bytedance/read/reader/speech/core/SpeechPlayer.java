/*
 * Contract for a playback engine that SpeechDataManager drives and queries; the engine reports
 * load, progress, playback-state, buffer, prepared, error and completion events to the single
 * PlayerListener given to setListener.
 */
package com.bytedance.read.reader.speech.core;

public interface SpeechPlayer {
    void pause();

    boolean isPlaying();

    boolean isPreparing();

    boolean isPaused();

    void release();

    void resume();

    boolean isCompleted();

    int getPosition();

    int getDuration();

    void play(SpeechData data, int startTime);

    void setListener(PlayerListener listener);

    void seekTo(long position);

    void setSpeed(int speed);

    void stop();

    interface PlayerListener {
        void onLoadStateChanged(int state);
        void onProgressUpdated(int position, int duration);
        void onPlaybackStateChanged(int state);
        void onBufferProgress(int progress);
        void onPrepared();
        void onError(int error);
        void onCompletion();
    }
}
