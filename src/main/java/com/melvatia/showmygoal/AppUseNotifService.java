/*
 * Posts one high-priority reminder that opens SplashActivity when tapped, then stops the service.
 * Each start builds the tap intent. On Android O and later it first makes sure the notification
 * channel exists, because the builder is tied to that channel id. It posts under a fixed id, so a
 * new reminder replaces one still showing. It then stops itself for that start id.
 */
package com.melvatia.showmygoal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melvatia.showmygoal.activities.SplashActivity;

public class AppUseNotifService extends Service {

    private String TAG = "NOTIFYSERVIE";

    /**
     * Binding is not offered. Every bind call throws, so the service is used only through start
     * requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "Started");

        Intent part = new Intent(getApplication(),SplashActivity.class);

        // Using startId as the request code gives each start its own PendingIntent rather than
        // reusing one with the same code. FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, startId, part, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;

            // Notification channels exist only from API 26, so the channel is created only on
            // those versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // The channel is created only when absent; once it exists, the app cannot change its
            // vibration settings.
            if (mNotificationManager.getNotificationChannel("alarmschedulingapp") == null) {
                // Vibration patterns alternate off and on durations in milliseconds: wait 100,
                // vibrate 200, wait 300, and so on.
                long vibration[] = {100,200,300,400,500,400,300,200,400};
                NotificationChannel notificationChannel = new NotificationChannel("alarmschedulingapp", "guifif", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true); //Sets whether notifications posted to this channel should vibrate.
                notificationChannel.setVibrationPattern(vibration);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // On O and later the channel's importance and vibration apply, so the builder's
            // priority and vibrate calls matter only below O.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "alarmschedulingapp")
                    .setContentTitle("Show My Goal")
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentText("Time to update your Progress")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setTicker("Showmygoal")
                    .setContentIntent(mPendingIntent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {

            // Below O the channel id is ignored.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "alarmschedulingapp");
                // This branch opens the splash intent with request code 0.
                part.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent1 = PendingIntent.getActivity(getApplicationContext(), 0, part, 0);

                notificationBuilder.setContentTitle("Show My Goal")
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentText("Time to update your Progress")
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent1)
                        .setTicker("Showmygoal")

                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        Notification mNotification = notificationBuilder.build();
        // The id is constant, so each post replaces the previous reminder rather than adding
        // another.
        mNotificationManager.notify(99880,mNotification);
        // The reminder is posted, so the service's work is done.
        stopSelf(startId);

        // If the process is killed, the system does not restart the service until the next
        // explicit start.
        return START_NOT_STICKY;
    }
}
