/*
 * Handles the AlarmManager broadcasts that scheduleNotification sets at SDK R and below. It
 * initializes the shared manager with the receiver's context, which covers a process started just
 * for this broadcast, and rebuilds the notification from the JSON extra. It then reports the
 * notification when the app is in the foreground and shows it otherwise. Any error, including a
 * missing or invalid extra, is logged and the broadcast is dropped.
 */
package com.fenvitix.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.Singleton;

public class ScheduledNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            LocalNotificationManager manager = Singleton.getSingleton(LocalNotificationManager.class);
            manager.initialize(context);
            String notificationDetailsJson =
                    intent.getStringExtra(LocalNotificationManager.NOTIFICATION_DETAILS);
            INTLLocalNotification notification = new INTLLocalNotification(notificationDetailsJson);
            if (LocalNotificationManager.isAppInForeground(context)) {
                INTLLog.i("ScheduledNotificationReceiver App is running in foreground");
                // Only the foreground path removes the cache entry here; showNotification removes
                // it itself.
                manager.removeNotificationFromCache(notification);
                manager.reportLocalNotificationForeground(notification);
            } else {
                INTLLog.i("ScheduledNotificationReceiver App is not running");
                manager.showNotification(notification);
            }
        } catch (Throwable th) {
            INTLLog.w("NotificationReceiver onReceive error:" + th);
            th.printStackTrace();
        }
    }
}
