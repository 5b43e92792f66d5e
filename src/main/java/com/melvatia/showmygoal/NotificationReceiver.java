/*
 * Handles each weekly habit or goal reminder alarm set by Helper. It reads the name, id and
 * request code (sid), arms the same alarm again one week later, and posts a notification that
 * opens MainActivity. Re-arming with the same sid and target keeps the PendingIntent identity, so
 * Helper's cancel methods still find the alarm after it has fired. On Android O and later, the
 * notification goes through a high-importance channel created on first use.
 */
package com.melvatia.showmygoal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melvatia.showmygoal.activities.MainActivity;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager;
        // Goal reminders arrive under the same habit_name and habit_id keys; sid is negative for
        // goals and positive for habits.
        String habitName = intent.getStringExtra("habit_name");
        int habitId = intent.getIntExtra("habit_id",0);
        int sid = intent.getIntExtra("sid",0);
        // Counts from the moment of delivery, not from the scheduled time, so any delivery delay
        // carries into the next week's time.
        Calendar calendar = Calendar.getInstance();
        // Re-arm the same reminder for next week
        calendar.add(Calendar.DATE,7);

        Intent intentAlarm = new Intent(context, NotificationReceiver.class);
        intentAlarm.putExtra("habit_name", habitName);
        intentAlarm.putExtra("habit_id",habitId);
        intentAlarm.putExtra("sid",sid);


        // FLAG_UPDATE_CURRENT with the same sid reuses the PendingIntent that just fired, so
        // Helper's cancel methods can still find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,sid,intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }


        Log.d("RECEIVER","Started");

        /**Creates an explicit intent for an Activity in your app**/
        Intent resultIntent = new Intent(context, MainActivity.class);

        // Keyed by sid so reminders for different habits and days get distinct PendingIntents;
        // FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        sid,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );


        final String CHANNEL_ID = "showmygoalpro";
        final String CHANNEL_NAME = "showmygoalpro";


        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Android Oreo Notification

            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {

                // Only created when missing. Once a channel exists, the system fixes its
                // importance and vibration, so changing these values here does not affect installs
                // that already have the channel.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);

                long[] vibrate = {100,200,300,400,500,400,300,200,400};
                notificationChannel.setVibrationPattern(vibrate);


                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID);
            mBuilder.setContentTitle(habitName)
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentText("Time to update your Progress")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setTicker("Showmygoal")
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500,
                            400, 300, 200, 400});

        }else {

            // Before O the channel id is ignored. This branch builds its own content intent with
            // request code 0, which brings an existing MainActivity to the top instead of stacking
            // a new one.
            mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, resultIntent, 0);
            mBuilder.setContentTitle(habitName)
                    .setSmallIcon(R.drawable.ic_notif)
                    .setContentText("Time to update your Progress")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setTicker("Showmygoal")
                    .setVibrate(new long[]{100, 200, 300, 400, 500,
                            400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        // Every reminder uses notification id 0, so a new one replaces any reminder notification
        // still showing.
        mNotificationManager.notify(0,mBuilder.build());



    }
}
