package com.syvetix.bgdownloader

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.util.Pools
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * The foreground service (data-sync type) that downloads the FgsDownloader each start names: it runs
 * DownloadController on a coroutine job, adds up progress for EventBridge.onProgress and
 * ProgressNotifier, and ends with onAllDownloadComplete and the completion or failure notification.
 */
class DownloadService : Service() {

    /**
     * One batch as DownloadController and DownloadTask see it. Temp files mirror the destinations
     * under temporaryPath; progressCallback takes each report and the bytes it newly counted.
     */
    class DownloadServiceArgs(
        val downloaderId: String,
        val filesDir: String,
        val temporaryPath: String,
        val retryLimit: Int,
        val totalCount: Int,
        val timeoutAsMinutes: Int,
        val progressCallback: (EachDownloadReport, Long) -> Unit
    )

    private val job = SupervisorJob()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, buildServiceNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
        val downloaderId = intent?.getStringExtra(EXTRA_DOWNLOADER_ID)
        val downloader = downloaderId?.let { FgsDownloaderContainer.getDownloader(it) }
        if (downloader == null) {
            Log.e("DownloadService", "No downloader registered: $downloaderId")
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val settings = downloader.settings

        var totalDownloadedBytes = 0L
        val args = DownloadServiceArgs(
            downloaderId,
            filesDir.absolutePath,
            File(cacheDir, "bgdownloader").absolutePath,
            settings.retryLimit,
            downloader.downloadInfo.sources.size,
            settings.timeoutAsMinutes
        ) { report, newBytes ->
            // One report at a time, so the totals reach the bridge and the notifier in order.
            synchronized(downloader) {
                totalDownloadedBytes += newBytes
                downloader.eventBridge.onProgress(
                    report.eachDownloadedBytes,
                    report.eachSize,
                    report.eachSrcUrl,
                    totalDownloadedBytes,
                    settings.totalSize
                )
                ProgressNotifier.notifyOnProgress(this, totalDownloadedBytes, settings.totalSize)
            }
        }

        val concurrency = settings.maxConcurrentDownloads.coerceAtLeast(1)
        CoroutineScope(job + Dispatchers.IO).launch {
            val controller = DownloadController(
                args, Pools.SynchronizedPool(concurrency), coroutineContext.job, Semaphore(concurrency)
            )
            val success = try {
                controller.downloadAll()
                true
            } catch (e: Exception) {
                Log.e("DownloadService", "Downloads failed: downloader($downloaderId), $e")
                false
            }
            Log.d("DownloadService", "Downloads finished: downloader($downloaderId), success($success)")

            if (success) {
                ProgressNotifier.notifyCompletion(this@DownloadService)
            } else {
                ProgressNotifier.notifyFailure(this@DownloadService)
            }
            FgsDownloaderContainer.removeDownloader(downloaderId)
            stopSelf(startId)
            downloader.eventBridge.onAllDownloadComplete(success)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    // The notification Android requires of a foreground service, on a quiet channel of its own.
    private fun buildServiceNotification() = run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setOngoing(true)
            .build()
    }

    companion object {
        const val EXTRA_DOWNLOADER_ID = "downloaderId"
        // ProgressNotifier posts under id 1.
        private const val NOTIFICATION_ID = 2
        private const val CHANNEL_ID = "download-service"
    }
}
