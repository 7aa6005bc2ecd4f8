/*
 * Shows a notification when the alarm broadcast scheduled by AlarmTimer arrives, using the title
 * and text extras put on that broadcast. On Android O and later the notification goes through a
 * high-importance channel that is registered before posting. Older versions post it directly.
 */
package com.vellevik.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver { // extending the BroadcastReceiver class
    /**
     * Must equal the action AlarmTimer puts on its intents; broadcasts with any other action are
     * ignored.
     */
    private final String NORMAL_ACTION = "com.vellevik.normal.receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(NORMAL_ACTION)) {
            // Both branches read title and text from these extras, and every AlarmTimer scheduling
            // method sets both.
            Bundle extras = intent.getExtras();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second channel, so
                // this can run on every alarm.
                NotificationChannel channel = new NotificationChannel("sID", "sName", NotificationManager.IMPORTANCE_HIGH);
                Notification notify = new Notification.Builder(context,"sID")
                        //设置图标
                        .setSmallIcon(R.drawable.small)
                        //设置图标上显示
                        .setTicker(extras.get("title").toString())
                        .setContentTitle (extras.get("title").toString())
                        .setContentText (extras.get("text").toString())
                        .setAutoCancel (true)
                        .setNumber (1)
                        .getNotification();
                notify.flags|= Notification.FLAG_AUTO_CANCEL;

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                //创建渠道
                mNotificationManager.createNotificationChannel(channel);
                //发送通知
                mNotificationManager.notify(1, notify);

            } else {
                // Before O there are no channels, so the builder that takes no channel id is used.
                Notification notify = new Notification.Builder(context)
                        //设置图标
                        .setSmallIcon(R.drawable.small)
                        //设置图标上显示
                        .setTicker(extras.get("title").toString())
                        .setContentTitle (extras.get("title").toString())
                        .setContentText (extras.get("text").toString())
                        .setAutoCancel (true)
                        .setNumber (1)
                        .getNotification();
                notify.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(1, notify);
            }
        }
    }
}
