/*
 * Turns a chosen 12-hour clock time into the next matching moment and registers a daily repeating
 * wakeup alarm for it. setAlarm and cancelAlarm build the same broadcast pending intent. That is
 * why a cancel with REQUEST_CODE matches the alarm that setAlarm registered.
 */
package com.quanelio.selfieexpert.alarmreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets and cancels the daily reminder; the alarm (request code 1) wakes AlarmReceiver.
 */
public class AlarmScheduler {

    private static final int REQUEST_CODE = 1;
    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /** The next time of day at hour:minute, hour on the 12-hour clock with amPm "am" or "pm". */
    public long getAlarmTime(int hour, int minute, String amPm) {
        Calendar now = Calendar.getInstance();
        Calendar alarm = (Calendar) now.clone();
        // Hour 12 becomes 0, which Calendar.HOUR reads as noon with "pm" and midnight with "am".
        alarm.set(Calendar.HOUR, hour % 12);
        alarm.set(Calendar.AM_PM, amPm.equalsIgnoreCase("pm") ? Calendar.PM : Calendar.AM);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves on a day. Example: at 15:30:20, the input 3 pm 30 gives
        // 15:30:00 today, which is not after now, so the alarm lands at 15:30 tomorrow.
        if (!alarm.after(now)) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alarm.getTimeInMillis();
    }

    /**
     * The same target and request code produce a matching pending intent, which is what lets
     * cancel find the one that was set.
     */
    private PendingIntent pendingIntent(int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAlarm(long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device. The alarm then repeats every
        // day from the first time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent(REQUEST_CODE));
    }

    public void cancelAlarm(int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(requestCode));
    }
}
