/*
 * Keeps a foreground service running with an ongoing notification that opens the main screen on
 * the bookshelf tab. Both onCreate and each onStartCommand rebuild that notification and call
 * startForeground, first registering a notification channel on API 26 and above. start uses
 * startForegroundService on those versions, which requires the service to enter the foreground
 * soon after, and onCreate does so. onDestroy calls start again to relaunch the service.
 */
package com.bytedance.read.push.daemon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bytedance.read.R;
import com.bytedance.read.pages.main.MainFragmentActivity;

public class PushDaemonService extends Service {

    /**
     * The channel is created and the builder is bound with this same id on API 26+, so the two
     * must match.
     */
    private final String channelId = "PUSH_DAEMON_SERVICE_CHANNEL_ID";
    private final String channelName = "推送保活服务";
    /**
     * A fixed id means repeated startForeground calls replace the one notification instead of
     * adding more.
     */
    private final int notificationId = 0x11;
    private final String defaultTab = MainFragmentActivity.TAB_BOOKSHELF;
    private final int pendingRequestCode = 0x10;

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification(MainFragmentActivity.createIntent(this, defaultTab));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification(MainFragmentActivity.createIntent(this, defaultTab));
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    private void showForegroundNotification(Intent targetIntent){
        //判断Android 8.0版本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a manager the method returns before startForeground, so no foreground
            // notification is shown on that call.
            if (notificationManager == null) return;
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = createNotificationBuilder()
                .setContentText("你有一本免费小说未读")
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(this, pendingRequestCode, targetIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
        startForeground(notificationId, notification);
    }

    private NotificationCompat.Builder createNotificationBuilder(){
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Only API 26+ takes a channel id. Older versions use the channel-less builder.
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        return builder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Any bind request throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restart the service so it keeps running in the foreground
        start(this);
    }

    /**
     * Static entry point, also used by onDestroy to restart the service.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, PushDaemonService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
