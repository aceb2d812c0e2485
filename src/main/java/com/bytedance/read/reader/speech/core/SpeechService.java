/*
 * Runs playback as a started foreground service: callers build an intent with one of the create
 * methods and pass it to sendCommand, onStartCommand turns its action into a call on the player
 * made in onCreate, and onDestroy releases that player. The player is handed to SpeechDataManager
 * when created, and a play command records its data there before playing. Binding is not
 * supported, so all control goes through intents.
 */
package com.bytedance.read.reader.speech.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Foreground media service that owns the chapter player (SpeechDataManager keeps it only weakly)
 * and carries out the play, pause, resume and stop commands that SpeechDataManager sends.
 */
public class SpeechService extends Service {
    private static final String ACTION_PLAY = "speech.action.play";
    private static final String ACTION_PAUSE = "speech.action.pause";
    private static final String ACTION_RESUME = "speech.action.resume";
    private static final String ACTION_STOP = "speech.action.stop";
    private static final String KEY_DATA = "key.speech.data";
    private static final String CHANNEL = "speech";

    private SpeechPlayer player;

    public static Intent createPlayIntent(Context context, SpeechData data) {
        return new Intent(context, SpeechService.class).setAction(ACTION_PLAY).putExtra(KEY_DATA, data);
    }

    public static Intent createPauseIntent(Context context) {
        return new Intent(context, SpeechService.class).setAction(ACTION_PAUSE);
    }

    public static Intent createResumeIntent(Context context) {
        return new Intent(context, SpeechService.class).setAction(ACTION_RESUME);
    }

    public static Intent createStopIntent(Context context) {
        return new Intent(context, SpeechService.class).setAction(ACTION_STOP);
    }

    /**
     * From API 26 a background app must start the service as a foreground service, which must then
     * call startForeground soon after, as onStartCommand does.
     */
    public static void sendCommand(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = PlayerFactory.createPlayer(this, 0);
        SpeechDataManager.getInstance().setPlayer(player);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every command, not only the first, so each start made through
        // startForegroundService is matched; the fixed id 1 keeps one notification that each call
        // replaces.
        startForeground(1, buildNotification());
        // A null intent or an unknown action does nothing beyond the foreground call.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            SpeechData data = (SpeechData) intent.getSerializableExtra(KEY_DATA);
            if (data != null) {
                SpeechDataManager.getInstance().setCurrentData(data);
                player.setSpeed(SpeechSettings.getInstance().getSpeedValue());
                // The speed is set before play so the new stream starts at the saved speed; the
                // start position comes from the "key.start.time" extra, 0 when absent.
                player.play(data, intent.getIntExtra("key.start.time", 0));
            }
        } else if (ACTION_PAUSE.equals(action)) {
            player.pause();
        } else if (ACTION_RESUME.equals(action)) {
            player.resume();
        } else if (ACTION_STOP.equals(action)) {
            player.stop();
            // true also removes the notification.
            stopForeground(true);
        }
        // The system will not recreate the service by itself after killing it.
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Listening", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle("Listening").build();
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
