/*
 * Runs when the daily alarm fires and posts one notification. It first makes sure the notification
 * channel exists, because on Android 8 and later a notification without a channel is not shown. It
 * then builds a tap action that opens the main screen.
 */
package com.quanelio.selfieexpert.alarmreceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quanelio.selfieexpert.activity.MainActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

/**
 * Posts the daily reminder; tapping it opens MainActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id, so each day's reminder replaces the previous one instead of stacking up.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists keeps the existing one, so doing this on every
        // alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_reminder), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        // FLAG_UPDATE_CURRENT reuses the same pending intent each time.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_camera)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
