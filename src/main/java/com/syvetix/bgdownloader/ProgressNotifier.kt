/*
 * Shows progress, completion and failure notifications through one process-wide instance held in
 * the companion object. initIconAndTexts must run first: it builds the instance, asks for
 * notification permission, creates the channel and prepares a reusable progress builder. Callers
 * then use the companion's notify methods, which return early unless an instance exists and
 * enabled is true; progress calls that repeat the previous values are also dropped. All three
 * notify paths post with id 1 on the same channel, so each replaces the last instead of stacking.
 * cancelAllNotifications works through the stored activity.
 */
package com.syvetix.bgdownloader

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.jvm.JvmStatic

class ProgressNotifier {

    /**
     * Its class is the target of every tap intent, and it is the context for permission checks and
     * cancelAllNotifications.
     */
    private lateinit var activity: Activity
    /**
     * Built once and reused, so each update only changes the progress bar and text.
     */
    private lateinit var onProgressNotificationBuilder: NotificationCompat.Builder
    /**
     * Resolved to a drawable id each time a notification is built.
     */
    private lateinit var iconName: String
    private lateinit var titleInProgress: String
    private lateinit var titleOnComplete: String
    private lateinit var descriptionOnComplete: String
    private lateinit var descriptionOnFail: String

    /**
     * The activity field is assigned before requestNotificationPermission because that method
     * reads it. The channel takes the completion title and description as its user-visible name
     * and text.
     */
    fun initialize(
        activity: Activity,
        iconName: String,
        titleInProgress: String,
        titleOnComplete: String,
        descriptionOnComplete: String,
        descriptionOnFail: String
    ) {
        Log.w(this@ProgressNotifier::class.java.simpleName, "initialize called")

        this.activity = activity
        requestNotificationPermission()

        this.iconName = iconName
        this.titleInProgress = titleInProgress
        this.titleOnComplete = titleOnComplete
        this.descriptionOnComplete = descriptionOnComplete
        this.descriptionOnFail = descriptionOnFail

        // 알림 채널 생성
        createNotificationChannel(activity, titleOnComplete, descriptionOnComplete)

        // 아이콘 리소스 가져오기
        val iconResId = activity.resources.getIdentifier(iconName, "drawable", activity.packageName)

        // 알림 클릭시 메인 액티비티 열기
        val notificationIntent = Intent(activity, this.activity.javaClass)
        // SINGLE_TOP reuses the activity when it is already on top instead of launching another
        // copy.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The same request code and intent, combined with FLAG_UPDATE_CURRENT, mean the later
        // completion and failure calls update this PendingIntent rather than adding new ones;
        // Android 12 and later require a mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            activity.applicationContext, 1, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Not ongoing and auto-cancelled, so the user can swipe it away or tap to dismiss it;
        // alert-once keeps repeated updates silent.
        onProgressNotificationBuilder = NotificationCompat.Builder(activity, "download-progress-notifier")
            .setSmallIcon(iconResId)
            .setContentIntent(pendingIntent)
            .setContentTitle(titleInProgress)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(null)
            .setOngoing(false)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
    }

    // 다운로드 상태 알림
    @SuppressLint("DefaultLocale")
    fun notifyOnProgress(context: Context, downloaded: Long, total: Long) {
        if (!initialized) {
            Log.e(this@ProgressNotifier::class.java.simpleName, "ProgressNotifier is not initialized")
            return
        }

        // A total of zero or less yields 0% instead of dividing by zero; for example, 52,428,800
        // of 104,857,600 bytes gives 50.0.
        val percentage = if (total > 0) (downloaded * 100.0) / total else 0.0
        val percentageText = formatNumber(percentage)
        // Dividing by 1,048,576 turns bytes into MB, so 52,428,800 bytes shows as 50.00.
        val downloadedText = formatNumber(downloaded / (1024.0 * 1024.0))
        val downloadTotalText = formatNumber(total / (1024.0 * 1024.0))

        // The bar's maximum is 100 and toInt truncates, so 99.9% draws as 99.
        onProgressNotificationBuilder
            .setProgress(100, percentage.toInt(), false)
            .setContentText("$downloadedText / $downloadTotalText MB ($percentageText%)")

        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager

        Log.d(this@ProgressNotifier::class.java.simpleName, "notifyOnProgress called: downloaded($downloaded), total($total)")
        notificationManager.notify(1, onProgressNotificationBuilder.build())
    }

    // 다운로드 완료 알림
    @SuppressLint("DefaultLocale")
    fun notifyCompletion(context: Context) {
        Log.w(this@ProgressNotifier::class.java.simpleName, "notifyCompletion called")
        if (!initialized) {
            Log.e(this@ProgressNotifier::class.java.simpleName, "ProgressNotifier is not initialized")
            return
        }

        // getIdentifier returns 0 for an unknown name, and in that case nothing is posted.
        val iconResId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        if (iconResId == 0) {
            Log.e(this@ProgressNotifier::class.java.simpleName, "Icon resource not found")
            return
        }

        val notificationIntent = Intent(context, activity.javaClass)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(
            context, 1, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Built fresh rather than from the progress builder, so no progress bar or alert-once
        // setting carries over.
        val builder = NotificationCompat.Builder(context, "download-progress-notifier")
            .setSmallIcon(iconResId)
            .setContentIntent(pendingIntent)
            .setContentTitle(titleOnComplete)
            .setContentText(descriptionOnComplete)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(null)
            .setOngoing(false)
            .setAutoCancel(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.d(this@ProgressNotifier::class.java.simpleName, "notifyCompletion called")
        notificationManager.notify(1, builder.build())
    }

    fun notifyFailure(context: Context) {
        Log.d(this@ProgressNotifier::class.java.simpleName, "notifyFailure called")
        if (!initialized) {
            Log.e(this@ProgressNotifier::class.java.simpleName, "ProgressNotifier is not initialized")
            return
        }

        val iconResId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        if (iconResId == 0) {
            Log.e(this@ProgressNotifier::class.java.simpleName, "Icon resource not found")
            return
        }

        val notificationIntent = Intent(context, activity.javaClass)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(
            context, 1, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Only the text differs from completion; the title stays titleOnComplete.
        val builder = NotificationCompat.Builder(context, "download-progress-notifier")
            .setSmallIcon(iconResId)
            .setContentIntent(pendingIntent)
            .setContentTitle(titleOnComplete)
            .setContentText(descriptionOnFail)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(null)
            .setOngoing(false)
            .setAutoCancel(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1, builder.build())
    }

    /**
     * Uses the default locale's separators with grouping and two decimals: 1234.5 becomes 1,234.50
     * in an English locale and 1.234,50 in a German one. A new DecimalFormat is made per call
     * because instances are not thread-safe.
     */
    private fun formatNumber(value: Double): String {
        val currentLocale = Locale.getDefault()
        val decimalFormatSymbols = DecimalFormatSymbols(currentLocale)
        val decimalFormat = DecimalFormat("#,##0.00", decimalFormatSymbols)
        return decimalFormat.format(value)
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from TIRAMISU on.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return // Android 13 이상에서만 필요
        }

        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.w(this@ProgressNotifier::class.java.simpleName, "Requesting notification permission")
            // When a rationale should be shown, meaning the user declined before, no request is
            // made and only a warning is logged; otherwise the system dialog is requested with
            // request code 0.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.POST_NOTIFICATIONS)) {
                Log.w(this@ProgressNotifier::class.java.simpleName, "Notification permission denied")
            } else {
                // 권한 요청
                ActivityCompat.requestPermissions(
                    activity, arrayOf<String>(Manifest.permission.POST_NOTIFICATIONS), 0
                )
            }
        }
    }

    /**
     * Channels exist only from Android O. Calling this again with the same id updates the name and
     * description instead of adding a second channel.
     */
    private fun createNotificationChannel(
        context: Context, title: String, description: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel("download-progress-notifier", title, importance)
        channel.description = description
        channel.enableVibration(false)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Null until initIconAndTexts runs; every notify and cancel call checks it first.
         */
        private var instance: ProgressNotifier? = null
        internal val initialized get() = instance != null
        /**
         * Starts false, so nothing is shown until the app goes to the background. The setter
         * requests permission before storing the value on each switch to true.
         */
        var enabled = false
            set(value) {
                if (value)
                    instance?.requestNotificationPermission()
                field = value
            }
        /**
         * Updated even while disabled, so a repeat of those values after re-enabling is still
         * dropped.
         */
        private var latestDownloaded = 0L
        private var latestTotal = 0L

        /**
         * Each call replaces the instance with a new one, so the newest activity and texts win.
         */
        @JvmStatic
        fun initIconAndTexts(
            activity: Activity,
            iconName: String,
            titleInProgress: String,
            titleOnComplete: String,
            descriptionOnComplete: String,
            descriptionOnFail: String
        ) {
            Log.w(ProgressNotifier::class.java.simpleName, "initialize called")

            instance = ProgressNotifier().apply {
                initialize(activity, iconName, titleInProgress, titleOnComplete, descriptionOnComplete, descriptionOnFail)
            }
        }

        fun notifyOnProgress(context: Context, downloaded: Long, total: Long) {
            if (!initialized) {
                Log.e(ProgressNotifier::class.java.simpleName, "ProgressNotifier is not initialized")
                return
            }
            // Both values are stored before the enabled check; for example, (500, 1000) twice in a
            // row reaches the instance at most once.
            if (downloaded != latestDownloaded || total != latestTotal) {
                latestDownloaded = downloaded
                latestTotal = total
            } else  {
                Log.w(ProgressNotifier::class.java.simpleName, "Cannot notify. Same progress ($latestDownloaded / $latestTotal -> $downloaded / $total)")
                return
            }
            if (!enabled) {
                Log.d(ProgressNotifier::class.java.simpleName, "ProgressNotifier is disabled. Notification won't be shown")
                return
            }
            Log.d(ProgressNotifier::class.java.simpleName, "notifyOnProgress called: downloaded($downloaded), total($total)")
            instance?.notifyOnProgress(context, downloaded, total)
        }

        /**
         * There is no repeat check here, and calls made while disabled are dropped, not deferred.
         */
        fun notifyCompletion(context: Context) {
            if (!initialized) {
                Log.e(ProgressNotifier::class.java.simpleName, "ProgressNotifier is not initialized")
                return
            }
            if (!enabled) {
                Log.d(ProgressNotifier::class.java.simpleName, "ProgressNotifier is disabled. Notification won't be shown")
                return
            }
            instance?.notifyCompletion(context)
        }

        fun notifyFailure(context: Context) {
            if (!initialized) {
                Log.e(ProgressNotifier::class.java.simpleName, "ProgressNotifier is not initialized")
                return
            }
            if (!enabled) {
                Log.d(ProgressNotifier::class.java.simpleName, "ProgressNotifier is disabled. Notification won't be shown")
                return
            }
            instance?.notifyFailure(context)
        }

        /**
         * Not gated by enabled, so LifecycleHelper can clear notifications on return to the
         * foreground.
         */
        fun cancelAllNotifications() {
            if (!initialized) {
                Log.w(ProgressNotifier::class.java.simpleName, "Failed to cancel. ProgressNotifier is not initialized")
                return
            }
            // cancelAll removes every notification this app posted, not just id 1.
            val notificationManager = instance?.activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Log.w(ProgressNotifier::class.java.simpleName, "cancelAllNotifications called")
            notificationManager.cancelAll()
        }
    }
}
