// Stand-in for the video engine: playback is handed on to android.media.MediaPlayer. The maker's
// video service that turns a video id into an address is not rebuilt: the DataSource gives the address.
package com.ss.ttvideoengine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

/**
 * States (n()): 0 stopped, 1 playing, 2 paused. g() prepares on first use and then plays, or, with
 * option OPTION_AUTO_PLAY set to 0, stops at paused once prepared. A video id that the DataSource (or,
 * without one, the id itself) does not turn into an address is reported as ERROR_NO_ADDRESS.
 * Volume (e(), f(), a(float, float)) is the music stream's, in its steps.
 */
public class e_2 {
    public static final int OPTION_AUTO_PLAY = 4;
    public static final int ERROR_NO_ADDRESS = -1;
    private static final String TAG = "ttvideoengine";

    private final Context context;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int state;
    private String videoId;
    private DataSource dataSource;
    private int startPosition;
    private Surface surface;
    private boolean looping;
    private boolean muted;
    private boolean autoPlay = true;
    private h listener;

    public e_2(Context context, int type) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void a(h listener) {
        this.listener = listener;
    }

    /** Fetched models are not used (see i), so the listener is not kept. */
    public void a(i listener) {
    }

    public void c(String videoId) {
        this.videoId = videoId;
    }

    public void a(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Start position in ms. */
    public void a(int startPosition) {
        this.startPosition = startPosition;
    }

    public void a(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Only OPTION_AUTO_PLAY is read in this stub, and any other option key is ignored, while the
     * real engine acts on many integer options.
     */
    public void a(int key, int value) {
        if (key == OPTION_AUTO_PLAY) {
            autoPlay = value != 0;
        }
    }

    public void c(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void b(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    /** Play. */
    public void g() {
        if (player == null) {
            prepare();
        } else if (!prepared) {
            playWhenPrepared = true;
        } else if (state != 1) {
            player.start();
            setState(1);
        }
    }

    /** Pause. */
    public void h() {
        playWhenPrepared = false;
        if (player != null && prepared && state == 1) {
            player.pause();
            setState(2);
        }
    }

    /** Pause because another player took the audio focus. */
    public void i() {
        h();
    }

    /** Release. */
    public void k() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
            setState(0);
        }
    }

    public int n() {
        return state;
    }

    /** Position in ms. */
    public int o() {
        return player != null && prepared ? player.getCurrentPosition() : startPosition;
    }

    /** Duration in ms, 0 until prepared. */
    public int m() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void a(int position, final d_2 callback) {
        if (player == null || !prepared) {
            startPosition = position;
            if (callback != null) {
                callback.b(false);
            }
            return;
        }
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (callback != null) {
                    callback.b(true);
                }
            }
        });
        player.seekTo(position);
    }

    public float e() {
        return audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public float f() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void a(float left, float right) {
        int volume = Math.round((left + right) / 2);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min((int) e(), volume)), 0);
    }

    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.a(this, newState);
            }
        }
    }

    private void prepare() {
        String address = dataSource != null ? dataSource.getPlayUrl(videoId) : videoId;
        if (!isAddress(address)) {
            error(ERROR_NO_ADDRESS, "no address for video " + videoId);
            return;
        }
        player = new MediaPlayer();
        playWhenPrepared = autoPlay;
        final MediaPlayer mp = player;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                prepared = true;
                if (listener != null) {
                    listener.c(e_2.this);
                    listener.b(e_2.this, 1);
                }
                if (startPosition > 0) {
                    p.seekTo(startPosition);
                }
                if (playWhenPrepared) {
                    p.start();
                    setState(1);
                } else {
                    setState(2);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != player || looping) {
                    return;
                }
                setState(0);
                if (listener != null) {
                    listener.d(e_2.this);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    error(what, "MediaPlayer error " + what + "/" + extra);
                }
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (p != player || listener == null) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.b(e_2.this, 2);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.b(e_2.this, 1);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listener.a(e_2.this);
                }
                return false;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                if (p == player && listener != null) {
                    listener.a(e_2.this, width, height);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                if (p == player && listener != null) {
                    listener.c(e_2.this, percent);
                }
            }
        });
        try {
            mp.setDataSource(context, Uri.parse(address));
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setLooping(looping);
            if (muted) {
                mp.setVolume(0f, 0f);
            }
            if (listener != null) {
                listener.b(this);
                listener.b(this, 2);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            error(ERROR_NO_ADDRESS, "can't open " + address + ": " + e);
        }
    }

    private static boolean isAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String scheme = Uri.parse(address).getScheme();
        return address.startsWith("/") || "http".equals(scheme) || "https".equals(scheme)
                || "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    private void error(int code, String description) {
        Log.w(TAG, description);
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        state = 0;
        if (listener != null) {
            listener.a(this, 3);
            listener.a(new com.ss.ttvideoengine.f.a(code, description));
        }
    }
}
