/*
 * Checks the daily reminder in two halves. The Notifications screen's switch schedules or cancels
 * a repeating AlarmManager alarm and stores the choice in UserSession. AlarmReceiver posts a
 * notification whose tap opens MainActivity. Robolectric shadows expose the scheduled alarm and
 * the posted notification, so nothing waits for real time.
 */
package com.quanelio.selfieexpert.alarmreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.quanelio.selfieexpert.activity.MainActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.TestSupport;
import app.prefs.UserSession;

@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {

    /**
     * Drawer item 3 opens the Notifications screen, whose switch starts on. Turning it off must
     * leave no alarm and store false; turning it on again must schedule one alarm that repeats
     * once a day.
     */
    @Test
    public void theSwitchSetsAndCancelsTheDailyEightAmReminder() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(main.navigationView.getMenu().getItem(3));
        TestSupport.pump(1);
        SwitchCompat toggle = main.findViewById(R.id.notification_switch);
        assertTrue(toggle.isChecked());

        toggle.setChecked(false);
        // getNextScheduledAlarm gives null when nothing is scheduled, so this shows that the old
        // alarm was cancelled rather than left in place.
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(new UserSession(app).isNotification());

        toggle.setChecked(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The trigger is read in the default time zone, so it must fall at 08:00 local time. It
        // must be strictly in the future and at most a day ahead. For example, at 09:30 the alarm
        // must be tomorrow at 08:00, 22.5 hours ahead; at 07:00 it must be today at 08:00.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertTrue(new UserSession(app).isNotification());
    }

    /**
     * onReceive is called directly with an explicit intent. The first posted notification's
     * content PendingIntent must wrap an intent for MainActivity; get(0) throws if nothing was
     * posted.
     */
    @Test
    public void theAlarmPostsTheReminderThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
