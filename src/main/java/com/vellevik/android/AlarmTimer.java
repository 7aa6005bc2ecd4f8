/*
 * Schedules one-shot or repeating alarms that broadcast the receiver's action with title and text
 * extras, and cancels them. Each scheduling call picks a random request code for its PendingIntent
 * and returns it. That code, with the same action, is what cancelAlarmTimer needs to find the
 * alarm again. The String overloads parse yyyy-MM-dd HH:mm:ss and pass the resulting Date on.
 */
package com.vellevik.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmTimer {
    /**
     * Must match the action AlarmReceiver checks for.
     */
    private static final String NORMAL_ACTION = "com.vellevik.normal.receiver";

    /**
     * Repeats about every interval milliseconds, starting at date. Inexact repeating lets the
     * system shift and batch the firings.
     */
    public static int setRepeatingAlarmTimer(Context context, String msg, String title, Date date, long interval) {
        Intent alarmIntent = new Intent(NORMAL_ACTION);
        alarmIntent.putExtra("text", msg);
        alarmIntent.putExtra("title", title);

        // A random code from 0 to 99,999,999 gives each alarm its own PendingIntent. Reusing a
        // code with the same action would return the earlier PendingIntent and replace its alarm.
        int fakeID = (int) (Math.random() * 100000000);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, fakeID, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        manager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                date.getTime(),
                interval,
                broadcast);

        return fakeID;
    }

    /**
     * Throws ParseException when the text does not fit the pattern; the time is read in the
     * device's default time zone.
     */
    public static int setRepeatingAlarmTimer(Context context, String msg, String title, String date, long interval) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parse = simpleDateFormat.parse(date);
        return setRepeatingAlarmTimer(context, msg, title, parse, interval);
    }

    /**
     * Fires once at the exact time, even when the device is idle.
     */
    public static int setAlarmTimer(Context context, String msg, String title, Date date) {
        Intent alarmIntent = new Intent(NORMAL_ACTION);
        alarmIntent.putExtra("text", msg);
        alarmIntent.putExtra("title", title);

        int fakeID = (int) (Math.random() * 100000000);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, fakeID, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //当系统进入空闲（idle）状态时也能触发
        manager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                date.getTime(),
                broadcast);

        return fakeID;
    }

    public static int setAlarmTimer(Context context, String msg, String title, String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parse = simpleDateFormat.parse(date);
        return setAlarmTimer(context, msg, title, parse);
    }

    /**
     * Extras are not part of PendingIntent matching, so an intent that carries only the action
     * finds the scheduled one, provided the action and fakeID are the same ones used when
     * scheduling.
     */
    public static void cancelAlarmTimer(Context context, String action, int fakeID) {
        Intent intent = new Intent();
        intent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, fakeID, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }
}
