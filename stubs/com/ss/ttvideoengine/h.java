// Stand-in for the video engine: its playback listener, called on the thread that started playing.
package com.ss.ttvideoengine;

public interface h {
    /** The first frame was rendered. */
    void a(e_2 engine);

    /** Playback state: 0 stopped, 1 playing, 2 paused, 3 error. */
    void a(e_2 engine, int playbackState);

    void a(e_2 engine, int width, int height);

    /** Load state: 1 playable, 2 stalled. */
    void b(e_2 engine, int loadState);

    /** Stream status changes; the MediaPlayer-based engine has none to report. */
    void b(int status);

    /** Preparing started. */
    void b(e_2 engine);

    /** Prepared. */
    void c(e_2 engine);

    /** Played to the end. */
    void d(e_2 engine);

    /** Buffered percent. */
    void c(e_2 engine, int percent);

    /** Engine-specific values; the MediaPlayer-based engine has none to report. */
    void d(e_2 engine, int value);

    void a(com.ss.ttvideoengine.f.a error);
}
