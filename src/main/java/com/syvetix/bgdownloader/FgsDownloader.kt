package com.syvetix.bgdownloader

import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import java.util.UUID

/**
 * One batch of downloads: the scripts' settings, the entities (index i of every array belongs to
 * entity i; bytes [startBytes[i], endBytes[i]] of sources[i] go to destinations[i]) and the scripts'
 * listener.
 */
class FgsDownloader(
    val settings: IInitializeArgs,
    val downloadInfo: DownloadInfo,
    val eventBridge: EventBridge
) {
    class DownloadInfo(
        val sources: Array<String>,
        val destinations: Array<String>,
        val startBytes: LongArray,
        val endBytes: LongArray
    )

    companion object {
        /**
         * The scripts' entry: registers the batch and starts DownloadService, which downloads it.
         * Sources and destinations are the settings' downloadSrcUrls and downloadDstPaths.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            settings: IInitializeArgs,
            startBytes: LongArray,
            endBytes: LongArray,
            eventBridge: EventBridge
        ) {
            val downloaderId = UUID.randomUUID().toString()
            val downloadInfo = DownloadInfo(settings.downloadSrcUrls, settings.downloadDstPaths, startBytes, endBytes)
            FgsDownloaderContainer.putDownloader(downloaderId, FgsDownloader(settings, downloadInfo, eventBridge))
            Log.d("DownloadService", "Starting downloader($downloaderId), files(${downloadInfo.sources.size})")

            val intent = Intent(activity, DownloadService::class.java)
                .putExtra(DownloadService.EXTRA_DOWNLOADER_ID, downloaderId)
            ContextCompat.startForegroundService(activity, intent)
        }
    }
}
