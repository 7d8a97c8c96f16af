/*
 * Schedules and shows local notifications for the app. Callers use addLocalNotification and
 * clearLocalNotifications; a call made off the main thread is resent through NotificationHandler,
 * with an add carried as the notification's JSON string. A notification whose fire time has passed
 * is handled at once: it is reported to the native side when the app is in the foreground and
 * shown otherwise. A later notification is posted on a main-looper handler above SDK R, or set as
 * an exact AlarmManager alarm handled by ScheduledNotificationReceiver at R and below. It then
 * stays in mScheduledNotifications until it fires or is cleared. initialize must run first; before
 * that, add and clear only log.
 */
package com.fenvitix.core.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class LocalNotificationManager {
    public static final String FORM_INTL_PUSH = "form_intl_push";
    public static final String NOTIFICATION_BACKGROUND_TYPE = "notification_background_type";
    public static final String NOTIFICATION_CONTENT = "notification_content";

    public static final int ACTION_TYPE_INAPP_ACTIVITY = 1;
    public static final int ACTION_TYPE_BROWSER = 2;
    public static final int ACTION_TYPE_INTENT = 3;
    public static final int ACTION_TYPE_APP_PACKAGE = 4;

    static final String NOTIFICATION_DETAILS = "com.fenvitix.core.push.notificationDetails";
    private static final String MESSAGE_KEY_NOTIFICATION = "com.fenvitix.core.push.MessageKeyNotification";
    private static final String CHANNEL_GROUP = "com.fenvitix.core.push.ChannelGroup";
    private static final String CHANNEL_ID = "com.fenvitix.core.push.defaultChannelID";
    private static final int MESSAGE_ADD_NOTIFICATION = 1;
    private static final int MESSAGE_CLEAR_NOTIFICATION = 2;
    private static boolean mIsInitial = false;
    /**
     * Notifications still waiting for a future fire time; entries are added after scheduling and
     * removed by ID when they fire, are re-added, or are cleared.
     */
    private final List<INTLLocalNotification> mScheduledNotifications = new ArrayList<>();
    private NotificationHandler mNotificationHandler;
    private Context mContext = null;
    /**
     * Main-looper handler for delayed notifications above SDK R; each post uses its notification
     * object as token so it can be removed individually.
     */
    private Handler mScheduleHandler;
    /**
     * Built once per instance, so the channel's name, description, lights and vibration come from
     * the first notification shown on SDK 26 and up.
     */
    private NotificationChannel mNotificationChannel;

    /**
     * True only if a process named exactly as the package has foreground importance; a null
     * process list or any differently named process gives false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    /**
     * No duplicate check here; internalAddLocalNotification removes any entry with the same ID
     * before scheduling.
     */
    private void addNotificationToCache(INTLLocalNotification notification) {
        mScheduledNotifications.add(notification);
    }


    /**
     * Matching is by notificationID_, not by identity, so a copy rebuilt from JSON removes the
     * cached entry. Only the first match is removed, together with its pending runnable on SDK 31
     * and above (posted with the cached entry as token).
     */
    void removeNotificationFromCache(INTLLocalNotification removeNotification) {
        for (Iterator<INTLLocalNotification> i = mScheduledNotifications.iterator(); i.hasNext(); ) {
            INTLLocalNotification cached = i.next();
            if (cached.notificationID_ == removeNotification.notificationID_) {
                mScheduleHandler.removeCallbacksAndMessages(cached);
                i.remove();
                return;
            }
        }
    }

    /**
     * Runs once; later calls return at once, even with another context. NotificationHandler uses
     * Handler's no-argument constructor, so it binds to the looper of the thread calling this, and
     * cross-thread add and clear run on that thread.
     */
    public void initialize(Context context) {
        if (mIsInitial) {
            return;
        }
        mContext = context.getApplicationContext();
        mNotificationHandler = new NotificationHandler(this);
        mScheduleHandler = new Handler(Looper.getMainLooper());
        mIsInitial = true;
    }

    public boolean isInitial() {
        return mIsInitial;
    }

    /**
     * params must be non-null because seq_id_ is read before any check. Off the main thread the
     * handler rebuilds a copy from JSON, so later changes to the caller's object do not reach the
     * scheduled one.
     */
    public void addLocalNotification(INTLBaseParams params, final INTLLocalNotification notification) {
        INTLLog.i("[" + params.seq_id_ + "] entry");
        if (!isInitial()) {
            INTLLog.w("addLocalNotification with LocalNotificationManager isn't inited");
            return;
        }
        if (notification == null) {
            INTLLog.w("addLocalNotification notification == null");
            return;
        }
        if (isMainThread()) {
            internalAddLocalNotification(notification);
        } else {
            try {
                Message msg = Message.obtain(mNotificationHandler, MESSAGE_ADD_NOTIFICATION);
                Bundle bundle = new Bundle();
                bundle.putString(MESSAGE_KEY_NOTIFICATION, notification.toJSONString());
                msg.setData(bundle);
                mNotificationHandler.sendMessage(msg);
            } catch (Exception e) {
                INTLLog.w("addLocalNotification error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void clearLocalNotifications(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] entry");
        if (!isInitial()) {
            INTLLog.w("cancelAllNotifications with LocalNotificationManager isn't inited");
            return;
        }
        if (isMainThread()) {
            internalClearLocalNotifications();
        } else {
            mNotificationHandler.sendEmptyMessage(MESSAGE_CLEAR_NOTIFICATION);
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Removing by ID first makes a re-add replace the earlier entry. On older SDKs, a future
     * reschedule reuses the same request code and receiver, so its PendingIntent matches the old
     * alarm and AlarmManager replaces it.
     */
    private void internalAddLocalNotification(final INTLLocalNotification notification) {
        INTLLog.i("notification :" + notification.toString());
        removeNotificationFromCache(notification);
        scheduleNotification(notification);
    }

    private void internalClearLocalNotifications() {
        INTLLog.i("internalClearLocalNotifications ");
        // Shown notifications are cancelled every time, even when nothing is pending.
        getNotificationManager(mContext).cancelAll();
        if (mScheduledNotifications.isEmpty()) {
            return;
        }
        // Above R, pending notifications are handler posts, so one removal with a null token drops
        // every post and message on that handler.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mScheduleHandler.removeCallbacksAndMessages(null);

        } else {
            // At R and below, each alarm is cancelled by rebuilding a matching PendingIntent from
            // the same receiver and request code; extras take no part in matching, so the details
            // extra is not needed.
            Intent notificationIntent = new Intent(mContext, ScheduledNotificationReceiver.class);
            for (INTLLocalNotification notification : mScheduledNotifications) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        mContext, notification.notificationID_, notificationIntent, getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                AlarmManager alarmManager = getAlarmManager(mContext);
                alarmManager.cancel(pendingIntent);
            }
        }
        mScheduledNotifications.clear();
    }

    /**
     * Reached for a notification that is already due, and from both the delayed runnable and the
     * alarm receiver; the cache entry is dropped by ID before showing.
     */
    void showNotification(INTLLocalNotification notificationDetails) {
        INTLLog.i("notificationDetails :" + notificationDetails.toString());
        removeNotificationFromCache(notificationDetails);
        // ID 0 gets a random ID in 1..Integer.MAX_VALUE, since nextInt(MAX_VALUE) gives
        // 0..MAX_VALUE-1 and 1 is added. The intent and PendingIntent below are built with it.
        if (notificationDetails.notificationID_ == 0) {
            notificationDetails.notificationID_ = new Random().nextInt(Integer.MAX_VALUE) + 1;
        }
        Intent intent = getNotificationIntent(mContext, notificationDetails);
        // Null when the action target cannot be resolved, such as a missing class, a bad intent
        // URI or a package without a launch intent; then nothing is shown.
        if (intent == null) {
            INTLLog.w("createNotification intent is null");
            return;
        }

        createNotificationChannel(notificationDetails);

        Notification notification = createNotification(notificationDetails, intent);
        INTLLog.d("notification :" + notification.toString());

        NotificationManagerCompat notificationManager = getNotificationManager(mContext);
        // Posting with an ID already in use replaces the notification shown under it.
        notificationManager.notify(notificationDetails.notificationID_, notification);


    }

    private void scheduleNotification(final INTLLocalNotification notification) {
        try {
            INTLLog.i("notification :" + notification.toString());
            // fireTime_ is in seconds; for example 1000 becomes 1,000,000 ms to compare with
            // currentTimeMillis.
            long fireTime = notification.fireTime_ * 1000L;
            long currentTime = System.currentTimeMillis();
            // A due or past notification is handled now and never cached.
            if (fireTime <= currentTime) {
                if (isAppInForeground(mContext)) {
                    reportLocalNotificationForeground(notification);
                } else {
                    showNotification(notification);
                }
            } else {
                INTLLog.d("currentTimeMillis :" + System.currentTimeMillis() + " fireTime:" + fireTime);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    // The delay is relative to now, for example a fire time 5000 ms ahead gives
                    // postDelayed(…, 5000). The notification is the token that removes it again.
                    mScheduleHandler.postDelayed(new ScheduledNotificationRunnable(mContext, notification), notification, fireTime - currentTime);

                } else {
                    // The full JSON travels with the alarm because the receiver rebuilds the
                    // notification from it, possibly in a freshly started process whose cache is
                    // empty.
                    String notificationDetails = notification.toJSONString();
                    Intent notificationIntent = new Intent(mContext, ScheduledNotificationReceiver.class);
                    notificationIntent.putExtra(NOTIFICATION_DETAILS, notificationDetails);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            mContext,
                            notification.notificationID_,
                            notificationIntent,
                            getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    AlarmManager alarmManager = getAlarmManager(mContext);
                    // Exact wall-clock alarm in milliseconds that wakes the device and may fire in
                    // idle mode.
                    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
                }
                // Cached only after scheduling succeeds in either branch; an exception before this
                // point leaves nothing cached.
                addNotificationToCache(notification);
            }
        } catch (Exception e) {
            INTLLog.w("scheduleNotification exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns early, losing the event, when the native library is not loaded. Otherwise it sends
     * the content JSON with type LOCAL_NOTIFICATION_FOREGROUND; 407 and 402 are passed exactly as
     * written.
     */
    public void reportLocalNotificationForeground(final INTLLocalNotification notification) {
        try {
            if (!NDKHelper.checkSOLoaded()) {
                INTLLog.i(" local notification foreground success, but INTLSDK is not loaded ");
                return;
            }
            INTLPushResult result = new INTLPushResult(0);
            result.method_id_ = 407;
            result.notification_ = contentJson(notification);
            result.type_ = INTLPushType.LOCAL_NOTIFICATION_FOREGROUND.getValue();
            INTLLog.i(" local notification foreground success " + result);
            IT.onPluginRetCallback(402, result, "");
        } catch (Exception e) {
            INTLLog.w("reportLocalNotificationForeground error:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /** The content the game reads for a shown or tapped notification. */
    private static String contentJson(INTLLocalNotification notification) throws JSONException {
        // The ID is sent as a string; JSONObject.put removes a key whose value is null, so a null
        // title, body or parameter is left out.
        return new JSONObject().put("notificationID", String.valueOf(notification.notificationID_))
                .put("title", notification.title_)
                .put("body", notification.content_)
                .put("actionType", notification.actionType_)
                .put("actionParameter", notification.actionParameter_).toString();
    }

    private Notification createNotification(
            INTLLocalNotification notificationDetails,
            Intent intent) {

        // Using the ID as request code gives each ID its own PendingIntent and extras;
        // FLAG_UPDATE_CURRENT refreshes the extras when an ID is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                notificationDetails.notificationID_,
                intent,
                getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setContentTitle(notificationDetails.title_)
                .setContentText(notificationDetails.content_)
                .setTicker(notificationDetails.tickerText_)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setWhen(notificationDetails.fireTime_ * 1000L);

        setLights(notificationDetails, builder);

        setSmallIcon(mContext, notificationDetails.smallIcon_, builder);

        setSound(notificationDetails, builder);

        setVibrationPattern(notificationDetails, builder);

        return builder.build();
    }


    /**
     * Null when the package has no launch intent, which makes getNotificationIntent return null.
     */
    private Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent;
    }

    /**
     * An empty parameter opens this app's launcher; otherwise it must be a fully qualified class
     * name, and a class that cannot be loaded gives null.
     */
    private Intent getActivityIntent(Context context, String actionParameter) {
        Intent intent = null;
        try {
            if (EmptyUtils.isEmpty(actionParameter)) {
                intent = getLaunchIntent(context, context.getPackageName());
            } else {
                Class<?> activityClass = Class.forName(actionParameter);
                intent = new Intent(context, activityClass);
            }
        } catch (Exception e) {
            INTLLog.w("getActivityIntent error: " + e.getMessage());
            e.printStackTrace();
        }

        return intent;
    }

    private Intent getBrowserIntent(String actionParameter) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(actionParameter));
    }

    /**
     * Parses an intent-scheme URI; a malformed one is logged and gives null.
     */
    private Intent getIntent(String actionParameter) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(actionParameter, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            INTLLog.w("getIntent error: " + e.getMessage());
            e.printStackTrace();
        }
        return intent;
    }

    private Intent getNotificationIntent(Context context, INTLLocalNotification notificationDetails) {

        Intent intent;

        // Unknown action types, including 0, open this app's own launcher.
        switch (notificationDetails.actionType_) {
            case ACTION_TYPE_INAPP_ACTIVITY:
                intent = getActivityIntent(context, notificationDetails.actionParameter_);
                break;
            case ACTION_TYPE_BROWSER:
                intent = getBrowserIntent(notificationDetails.actionParameter_);
                break;
            case ACTION_TYPE_INTENT:
                intent = getIntent(notificationDetails.actionParameter_);
                break;
            case ACTION_TYPE_APP_PACKAGE:
                intent = getLaunchIntent(context, notificationDetails.actionParameter_);
                break;
            default:
                intent = getLaunchIntent(context, context.getPackageName());
                break;
        }

        if (intent == null) {
            return null;
        }

        // If building the JSON fails, the extra is set to null and the intent is still returned.
        String notificationContent = null;
        try {
            notificationContent = contentJson(notificationDetails);
        } catch (JSONException e) {
            INTLLog.w("getNotificationIntent error: " + e.getMessage());
        }

        intent.putExtra(NOTIFICATION_CONTENT, notificationContent);
        intent.putExtra(NOTIFICATION_BACKGROUND_TYPE, INTLPushType.LOCAL_NOTIFICATION_ClICK.getValue());
        intent.putExtra(FORM_INTL_PUSH, true);

        return intent;
    }

    /**
     * Returns 0 when this package has no drawable by that name.
     */
    private static int getDrawableResourceId(Context context, String iconName) {
        @SuppressLint("DiscouragedApi")
        int resourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return resourceId;
    }

    /**
     * Falls back to the application icon when the name is empty or not found; if the app info
     * lookup fails, no small icon is set.
     */
    private static void setSmallIcon(Context context, String iconName, @NonNull NotificationCompat.Builder builder) {

        int resourceId = 0;
        if (!EmptyUtils.isEmpty(iconName)) {
            resourceId = getDrawableResourceId(context, iconName);
        }

        if (resourceId != 0) {
            builder.setSmallIcon(resourceId);
        } else {
            try {
                builder.setSmallIcon(context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon);
            } catch (PackageManager.NameNotFoundException e) {
                INTLLog.w("setSmallIcon error:" + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * An empty name gives the default notification sound; anything else is parsed as a URI as it
     * stands.
     */
    private static Uri retrieveSoundResourceUri(String soundName) {
        if (EmptyUtils.isEmpty(soundName)) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            return Uri.parse(soundName);
        }
    }

    /**
     * Only 1 turns sound on; any other value sets it to null. From SDK 26 the channel's settings
     * govern sound, vibration and lights instead of these builder values.
     */
    private static void setSound(INTLLocalNotification notificationDetails, @NonNull NotificationCompat.Builder builder) {

        if (notificationDetails.soundEnabled_ == 1) {
            Uri uri = retrieveSoundResourceUri(notificationDetails.ringUri_);
            INTLLog.d("setSound " + uri);
            builder.setSound(uri);
        } else {
            INTLLog.d("setSound(null)");
            builder.setSound(null);
        }
    }


    private static void setVibrationPattern(INTLLocalNotification notificationDetails, @NonNull NotificationCompat.Builder builder) {

        if (notificationDetails.vibrate_ == 1) {
            INTLLog.d("vibrate = 1");
            builder.setVibrate(new long[]{2});
        } else {
            INTLLog.d("vibrate = 0");
            builder.setVibrate(new long[]{0});
        }
    }

    private static void setLights(INTLLocalNotification notificationDetails, @NonNull NotificationCompat.Builder builder) {
        if (notificationDetails.lights_ == 1) {
            INTLLog.d("lights = 1");
            // ARGB colour, 500 ms on and 200 ms off.
            builder.setLights(0xff00eeff, 500, 200);
        }
    }

    private void createNotificationChannel(INTLLocalNotification notificationDetails) {
        // The channel and its group take the first notification's title as their name. Android
        // keeps an existing channel's importance, lights and vibration, so later notifications
        // with other flags do not change them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationChannel == null) {
            NotificationChannelGroup channelGroup = new NotificationChannelGroup(CHANNEL_GROUP, notificationDetails.title_);
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, notificationDetails.title_, NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.enableLights(notificationDetails.lights_ == 1);
            mNotificationChannel.setDescription(notificationDetails.content_);
            mNotificationChannel.setShowBadge(true);
            mNotificationChannel.enableVibration(notificationDetails.vibrate_ == 1);
            mNotificationChannel.setGroup(CHANNEL_GROUP);
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannelGroup(channelGroup);
            notificationManager.createNotificationChannel(mNotificationChannel);
        }

    }

    /**
     * Adds FLAG_IMMUTABLE to whatever is passed; for example FLAG_UPDATE_CURRENT becomes
     * FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Android 12 and later require a mutability flag.
     */
    private int getPendingIntentFlag(int prePendingIntentFlag) {
        return prePendingIntentFlag | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Posted on mScheduleHandler above SDK R and runs on the main looper. It uses the manager from
     * Singleton.getSingleton, not the instance that posted it. In the foreground it drops the
     * cache entry and reports; otherwise showNotification drops the entry itself.
     */
    static class ScheduledNotificationRunnable implements Runnable {

        private Context mAppContext;
        private INTLLocalNotification mNotification;

        private ScheduledNotificationRunnable(Context context, INTLLocalNotification notification) {
            mAppContext = context.getApplicationContext();
            mNotification = notification;
        }

        @Override
        public void run() {
            LocalNotificationManager manager = Singleton.getSingleton(LocalNotificationManager.class);
            if (isAppInForeground(mAppContext)) {
                INTLLog.i("App is running in foreground");
                manager.removeNotificationFromCache(mNotification);
                manager.reportLocalNotificationForeground(mNotification);
            } else {
                INTLLog.i("App is not running");
                manager.showNotification(mNotification);
            }
        }
    }

    /**
     * Receives add and clear requests sent from other threads; an add carries the notification
     * JSON under MESSAGE_KEY_NOTIFICATION.
     */
    @SuppressLint("HandlerLeak")
    static class NotificationHandler extends Handler {
        LocalNotificationManager mManager;

        private NotificationHandler(LocalNotificationManager manager) {
            mManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            INTLLog.i("NotificationHandler handle Message " + msg.toString());
            switch (msg.what) {
                case MESSAGE_ADD_NOTIFICATION: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        INTLLog.w("NotificationHandler handle add notification Message with null bundle");
                        return;
                    }
                    handleAddNotification(bundle);
                }
                break;
                case MESSAGE_CLEAR_NOTIFICATION: {
                    INTLLog.i("NotificationHandler handle Message MESSAGE_CLEAR_NOTIFICATION");
                    mManager.internalClearLocalNotifications();
                }
                break;
                default: {
                }
            }
        }

        /**
         * JSON that fails to parse is logged and the add is dropped.
         */
        private void handleAddNotification(Bundle bundle) {
            INTLLog.i("handleAddNotification bundle " + bundle.toString());
            try {
                String json = bundle.getString(MESSAGE_KEY_NOTIFICATION);
                INTLLocalNotification notification = new INTLLocalNotification(json);
                mManager.internalAddLocalNotification(notification);
            } catch (Exception e) {
                INTLLog.w("handleAddNotification error:" + e.getMessage());
                e.printStackTrace();
            }
        }

    }
}
