/*
 * Drives one MediaPlayer at a time through a chapter's stream and reports to a single
 * PlayerListener. play stops any current player and opens the main URL; open builds a fresh
 * MediaPlayer, wires its callbacks and prepares it asynchronously, and an error on the main URL
 * reopens the backup once before onError is raised. The flags preparing, startWhenPrepared and
 * completed, with whether mediaPlayer is null, decide what pause, resume and the is-methods see,
 * while a main-looper Runnable reposts itself every 500 ms to report progress as long as the
 * player plays.
 */
package com.bytedance.read.reader.speech.core.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.read.reader.speech.core.SpeechData;
import com.bytedance.read.reader.speech.core.SpeechPlayer;

/**
 * Plays a chapter's audio stream with android.media.MediaPlayer: the main URL first, the backup
 * URL when the main one fails. Playback states: 0 stopped, 1 playing, 2 paused, 3 error; load
 * states: 1 playable, 2 stalled. Progress is reported every 500 ms while playing. The stream
 * encryption scheme is unknown here, so an encrypted stream is reported as an error.
 */
public class SpeechPlayerImpl implements SpeechPlayer {
    private static final int PROGRESS_INTERVAL = 500;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private SpeechData data;
    private boolean preparing;
    private boolean completed;
    private boolean startWhenPrepared;
    private int startTime;
    private int speed = 100;

    /**
     * Ends itself by not reposting once playback stops or pauses, so each start only removes any
     * pending copy and posts it once.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && isPlaying()) {
                if (listener != null) listener.onProgressUpdated(getPosition(), getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public SpeechPlayerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void play(SpeechData data, int startTime) {
        // Stopping first releases any earlier player and, if there was one, tells the listener
        // state 0 before the new stream begins.
        stop();
        this.data = data;
        this.startTime = startTime;
        if (data.isEncrypt) {
            // An encrypted stream is never opened; the listener gets state 3 and error -3.
            notifyError(-3);
            return;
        }
        open(data.mainUrl, true);
    }

    private void open(String url, final boolean main) {
        // Each open starts from a new MediaPlayer, so the backup retry never reuses the failed
        // one.
        releasePlayer();
        completed = false;
        preparing = true;
        startWhenPrepared = true;
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                preparing = false;
                if (listener != null) listener.onPrepared();
                // A start position from play, or from seekTo while preparing, is applied before
                // playback starts; 0 means from the beginning.
                if (startTime > 0) player.seekTo(startTime);
                if (listener != null) listener.onLoadStateChanged(1);
                // Paused while loading: it stays prepared until resumed.
                if (!startWhenPrepared) return;
                player.start();
                // Speed is applied after start, since applySpeed skips a player that is still
                // preparing and keeps a non-playing one paused.
                applySpeed();
                if (listener != null) listener.onPlaybackStateChanged(1);
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                completed = true;
                handler.removeCallbacks(progressTask);
                if (listener != null) listener.onCompletion();
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                if (listener != null) listener.onBufferProgress(percent);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                // Buffering start and end map to load states 2 and 1 so the listener can show
                // stalls; returning false leaves the info unhandled.
                if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onLoadStateChanged(2);
                } else if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onLoadStateChanged(1);
                }
                return false;
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                failed(main, what);
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            failed(main, -1);
        }
    }

    private void failed(boolean main, int what) {
        // A backup is tried only after the main URL fails, and only if it is non-empty and differs
        // from the main one; the retry passes main=false, so a failing backup ends in onError with
        // its own code instead of another retry.
        if (main && data != null && data.backupUrl != null && !data.backupUrl.isEmpty()
                && !data.backupUrl.equals(data.mainUrl)) {
            open(data.backupUrl, false);
        } else {
            releasePlayer();
            notifyError(what);
        }
    }

    private void notifyError(int code) {
        if (listener != null) {
            listener.onPlaybackStateChanged(3);
            listener.onError(code);
        }
    }

    private void applySpeed() {
        if (mediaPlayer != null && !preparing && Build.VERSION.SDK_INT >= 23) {
            try {
                boolean wasPlaying = mediaPlayer.isPlaying();
                // speed is a percentage, so 150 becomes 1.5f. Setting a non-zero speed can start a
                // paused player, so one that was not playing is paused again.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed / 100f));
                if (!wasPlaying) mediaPlayer.pause();
            } catch (Exception ignored) {
                // a source that cannot change speed plays at normal speed
            }
        }
    }

    @Override
    public void pause() {
        // A pause during preparation only clears startWhenPrepared, so onPrepared leaves the
        // stream ready but stopped; the listener still sees state 2 at once.
        if (isPreparing() && startWhenPrepared) {
            startWhenPrepared = false;
            if (listener != null) listener.onPlaybackStateChanged(2);
        } else if (mediaPlayer != null && !preparing && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            if (listener != null) listener.onPlaybackStateChanged(2);
        }
    }

    @Override
    public void resume() {
        // While preparing, resume only restores the start flag; a prepared, paused or completed
        // player is started again; with no player but data kept, as after an error, play reopens
        // the stream from startTime, the position given to play or to the last seekTo made while
        // not ready.
        if (isPreparing()) {
            startWhenPrepared = true;
        } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            completed = false;
            mediaPlayer.start();
            applySpeed();
            if (listener != null) listener.onPlaybackStateChanged(1);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else if (mediaPlayer == null && data != null) {
            play(data, startTime);
        }
    }

    @Override
    public void stop() {
        // The progress task is removed even without a player; state 0 is reported only when there
        // was a player to release.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            releasePlayer();
            if (listener != null) listener.onPlaybackStateChanged(0);
        }
    }

    @Override
    public void release() {
        stop();
        // Clearing data stops a later resume from reopening the stream.
        data = null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        preparing = false;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && !preparing && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPreparing() {
        return mediaPlayer != null && preparing;
    }

    @Override
    public boolean isPaused() {
        return mediaPlayer != null && !preparing && !completed && !mediaPlayer.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return mediaPlayer != null && completed;
    }

    @Override
    public int getPosition() {
        // 0 until prepared, since MediaPlayer has no valid position or duration while preparing.
        return mediaPlayer != null && !preparing ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && !preparing ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null && !preparing) {
            mediaPlayer.seekTo((int) position);
            if (listener != null) listener.onProgressUpdated((int) position, getDuration());
        } else {
            // Before the player is ready the position is only stored, and onPrepared seeks to it.
            startTime = (int) position;
        }
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
        applySpeed();
    }
}
