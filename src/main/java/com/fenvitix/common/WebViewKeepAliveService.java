/*
 * Runs as a foreground service with a minimal-importance notification while it is started, and
 * hands each bind a new WebViewAIDLBinder. WebViewUtil starts it before a web view opens and stops
 * it when the web view closes. onStartCommand must reach startForeground because Android O and
 * later start it through startForegroundService.
 */
package com.fenvitix.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenvitix.common.binder.WebViewAIDLBinder;
import com.fenvitix.foundation.INTLLog;

/**
 * Keeps the app's process in the foreground while a web view is open, and hands the web view
 * process the binder through which it logs and reads settings.
 */
public class WebViewKeepAliveService extends Service {
    private static final String NOTIFICATION_CHANNEL_ID = "WebViewKeepAlive";
    /**
     * Non-zero, as startForeground requires.
     */
    private static final int NOTIFICATION_ID = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        INTLLog.d("WebViewKeepAliveService::onStartCommand");
        try {
            startForeground(NOTIFICATION_ID, getNotification());
        } catch (Throwable throwable) {
            INTLLog.e("WebViewKeepAliveService onStartCommand failed: " + throwable.getMessage());
            stopSelf();
        }
        // The system does not recreate the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WebViewAIDLBinder();
    }

    @Override
    public void onDestroy() {
        INTLLog.d("WebViewKeepAliveService::onDestroy");
        super.onDestroy();
    }

    private Notification getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // From Android O a notification needs an existing channel. The channel is created on
            // the first start and found on later starts, and its id doubles as its visible name.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
            }
        }
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setSmallIcon(getApplicationInfo().icon)
                .build();
    }
}
