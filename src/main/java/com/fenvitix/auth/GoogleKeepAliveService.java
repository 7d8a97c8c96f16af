/*
 * A started, unbound service that puts itself in the foreground with a minimal notification while
 * it runs; the static start and stop helpers drive it from an activity. On Android O and later,
 * start uses startForegroundService, which requires the service to call startForeground shortly
 * after. onStartCommand makes that call and stops the service if it throws. The notification uses
 * a minimum-importance channel, created on first use, with the app's label and icon.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenvitix.foundation.INTLLog;

public class GoogleKeepAliveService extends Service {
    private static final String NOTIFICATION_CHANNEL_ID = "ForegroundService";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Android O and later require startForegroundService when starting from the background. Older
     * versions use a plain startService.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GoogleKeepAliveService.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    /**
     * Stopping a service that is not running has no effect.
     */
    public static void stop(Activity activity) {
        Intent intent = new Intent(activity, GoogleKeepAliveService.class);
        activity.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        INTLLog.d("GoogleKeepAliveService::onStartCommand");

        try {
            // Any failure here, such as an invalid notification, is caught and ends the service
            // instead of crashing the app.
            startForeground(NOTIFICATION_ID, getNotification());
        } catch (Throwable throwable) {
            INTLLog.e("GoogleKeepAliveService onStartCommand failed: " + throwable.getMessage());
            stopSelf();
        }

        // Returns the default start mode chosen by the Service base class.
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification getNotification() {
        setupNotificationChannel();

        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getApplicationName())
                .setSmallIcon(getApplicationIcon())
                .build();
    }

    /**
     * Looks the channel up first, so repeated starts reuse it. The channel's visible name is the
     * same as its id. Below Android O channels do not exist, so nothing is done.
     */
    private void setupNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Returns 0 when the lookup fails. As the log notes, an icon of 0 may keep the foreground
     * start from succeeding; onStartCommand then catches that and stops.
     */
    private int getApplicationIcon() {
        PackageManager packageManager = getPackageManager();
        try {
            return packageManager.getApplicationInfo(getPackageName(), 0).icon;
        } catch (Throwable throwable) {
            INTLLog.e("getApplicationIcon failed, cause=" + throwable.getClass().getSimpleName() + ", message=" + throwable.getMessage() + ", foreground service may failed to start");
            return 0;
        }
    }

    /**
     * Falls back to a fixed title when the app label cannot be loaded.
     */
    private CharSequence getApplicationName() {
        PackageManager packageManager = getPackageManager();
        try {
            return packageManager.getApplicationInfo(getPackageName(), 0).loadLabel(packageManager);
        } catch (Throwable throwable) {
            INTLLog.e("getApplicationName failed, cause=" + throwable.getClass().getSimpleName() + ", message=" + throwable.getMessage());
            return "GoogleAuth";
        }
    }
}
