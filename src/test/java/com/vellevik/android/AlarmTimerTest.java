/*
 * Schedules reminders through AlarmTimer's static methods, fires them with the shadow AlarmManager
 * and checks the notification that results. fireNext fires the earliest scheduled alarm and idles
 * the main looper so the receiver runs. assertPosted reads notification id 1 and checks its title,
 * text, channel sID and small icon. The tests cover a Date, a parsed date string, a repeating
 * alarm, and cancelling by the id setAlarmTimer returns.
 */
package com.vellevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reminders set with AlarmTimer, fired by Robolectric's AlarmManager and posted by AlarmReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTimerTest {
    /**
     * cancelAlarmTimer is passed this action together with the id of the alarm to remove.
     */
    private static final String ACTION = "com.vellevik.normal.receiver";
    private Application app;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireNext() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPosted(String title, String text) {
        // Each check reads notification id 1.
        Notification posted = shadowOf(notifications).getNotification(1);
        assertNotNull(posted);
        assertEquals(title, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sID", posted.getChannelId());
        assertEquals(R.drawable.small, posted.getSmallIcon().getResId());
        assertNotNull(notifications.getNotificationChannel("sID"));
    }

    @Test
    public void aOneShotReminderPostsItsNotification() {
        Date at = new Date(System.currentTimeMillis() + 60_000);
        AlarmTimer.setAlarmTimer(app, "Take a break", "Reminder", at);
        // The trigger is the Date's exact millisecond time.
        assertEquals(at.getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        fireNext();

        assertPosted("Reminder", "Take a break");
    }

    @Test
    public void theDateStringIsParsedAndAMalformedOneThrows() throws Exception {
        // The string is read as yyyy-MM-dd HH:mm:ss in the default time zone, so the expected time
        // is parsed with the same pattern.
        AlarmTimer.setAlarmTimer(app, "text", "title", "2030-01-02 03:04:05");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 03:04:05").getTime(),
                alarms.peekNextScheduledAlarm().getTriggerAtMs());
        try {
            // A string not in that pattern makes setAlarmTimer throw ParseException.
            AlarmTimer.setAlarmTimer(app, "text", "title", "tomorrow");
            throw new AssertionError("malformed date accepted");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void aRepeatingReminderPostsOnEachFiring() {
        AlarmTimer.setRepeatingAlarmTimer(app, "Drink water", "Hourly", new Date(System.currentTimeMillis() + 1000), 3_600_000);
        // The interval is the one hour, 3,600,000 ms, that was passed in.
        assertEquals(3_600_000, alarms.peekNextScheduledAlarm().getIntervalMs());
        for (int firing = 0; firing < 2; firing++) {
            // Clearing posted notifications before each firing means the check sees a post from
            // this firing, not one left by the last.
            notifications.cancelAll();
            fireNext();
            assertPosted("Hourly", "Drink water");
        }
    }

    @Test
    public void aCancelledReminderIsRemoved() {
        int id = AlarmTimer.setAlarmTimer(app, "text", "title", new Date(System.currentTimeMillis() + 60_000));
        AlarmTimer.setAlarmTimer(app, "other", "title", new Date(System.currentTimeMillis() + 120_000));

        // Only the alarm with the returned id is removed; the other one still fires and posts, and
        // after it nothing is left scheduled.
        AlarmTimer.cancelAlarmTimer(app, ACTION, id);

        assertEquals(1, alarms.getScheduledAlarms().size());
        fireNext();
        assertPosted("title", "other");
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
