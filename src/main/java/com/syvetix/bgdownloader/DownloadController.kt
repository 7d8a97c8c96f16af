/*
 * Downloads every indexed entry of a registered downloader's source list on the IO dispatcher.
 * Each entry is written to a temporary file and then moved to its destination path. downloadAll
 * launches one coroutine per index, gated by the shared semaphore, and each runs
 * downloadAndPlaceEntity. That method loops through DownloadTask, moveTo and the event bridge
 * until the entry succeeds or hits an error it does not retry. Per-entity failures are collected,
 * and after all coroutines finish the first one is rethrown; otherwise the shared completion count
 * is returned.
 */
package com.syvetix.bgdownloader

import androidx.core.util.Pools
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class DownloadController(
    private val args: DownloadService.DownloadServiceArgs,
    private val copyStreamBufferPool: Pools.SynchronizedPool<ByteArray>,
    private val job: Job,
    private val downloadEntitySemaphore: Semaphore
) {
    /**
     * Shared by all entity coroutines, hence atomic; the value right after each increment is also
     * the progress number sent to the event bridge.
     */
    private val downloadedCount = AtomicInteger(0)
    internal suspend fun downloadAll(): Int {
        // If no downloader is registered for args.downloaderId, the !! throws before anything is
        // launched.
        val downloader = FgsDownloaderContainer.getDownloader(args.downloaderId)!!
        // A child of the given job, so cancelling that job makes the isActive checks here and in
        // each entity loop fail.
        val ioScope = CoroutineScope(job + Dispatchers.IO)

        val downloadInfo = downloader.downloadInfo

        val jobs = mutableListOf<Job>()
        val errors = mutableListOf<Exception>()
        for (i in downloadInfo.sources.indices) {
            // Checked only between launches; coroutines already started keep running.
            if (!ioScope.isActive) {
                throw FgsDownloaderInactiveException("Scope is not active")
            }

            jobs.add(ioScope.launch {
                downloadEntitySemaphore.withPermit {
                    try {
                        downloadAndPlaceEntity(ioScope, downloader, i)
                    } catch (e: Exception) {
                        synchronized(errors) {
                            errors.add(e)
                        }
                        Log.e("DownloadService", "Unexpected error in download routine: $e")
                    }
                }
            })
        }

        jobs.joinAll()

        if (errors.isNotEmpty()) {
            // Only the first recorded error propagates, and the others are only logged.
            throw errors.first()
        }

        return downloadedCount.get()
    }

    private suspend fun downloadAndPlaceEntity(
        ioScope: CoroutineScope,
        downloader: FgsDownloader,
        index: Int,
    ) {
        val src = downloader.downloadInfo.sources[index]
        val dst = downloader.downloadInfo.destinations[index]
        val startBytes = downloader.downloadInfo.startBytes[index].toLong()
        val endBytes = downloader.downloadInfo.endBytes[index].toLong()

        // Keys the temp file on source and range, so entries sharing a destination but differing
        // in range get distinct temp files. For example, source "a" with range 0-99 hashes the
        // string "a?0-99".
        val hashPath = stringToHex("$src?$startBytes-$endBytes")
        // Maps the destination under filesDir to the same relative path under temporaryPath; a dst
        // without filesDir is left unchanged.
        val tmpFilePath = dst.replace(args.filesDir, args.temporaryPath, ignoreCase = false)
        val tmpFileHashedPath = insertHash(tmpFilePath, hashPath)
        val tmpFile = File(tmpFileHashedPath)
        var retries = 0

        while (true) {
            try {
                if (!ioScope.isActive) {
                    throw FgsDownloaderInactiveException("Scope is not active at entity - $src")
                }

                // This check sits inside the loop, but its exception is rethrown below, so a bad
                // range is never retried.
                if (endBytes < 0 || startBytes < 0) {
                    throw FgsDownloaderInvalidRangeException("Invalid byte range")
                }

                if (LogConfig.detailActive) {
                    Log.d(
                        "DownloadService",
                        "Downloading: ${tmpFileInfoFormat(src, startBytes, endBytes, tmpFile, retries)}"
                    )
                }

                val downloadTask = DownloadTask(
                    args,
                    src,
                    startBytes,
                    endBytes,
                    tmpFile,
                    retries > 0,
                    copyStreamBufferPool,
                )

                downloadTask.execute()

                if (!moveTo(tmpFile, dst)) {
                    throw FgsDownloaderException("Failed to move file")
                }

                val dstFile = File(dst)
                val downloaded = downloadedCount.addAndGet(1)
                Log.d(
                    "DownloadService",
                    "Download completed: $src ($startBytes-$endBytes), dstFileSize(${dstFile.length()}), try($retries/${args.retryLimit}), downloader(${args.downloaderId}), downloadedFiles($downloaded/${args.totalCount})"
                )

                downloader.eventBridge.onEntityDownloadComplete(
                    src,
                    downloaded,
                    args.totalCount,
                )

                return // success
            } catch (cancel: FgsDownloaderBlockedException) {
                Log.e("DownloadService", "Download blocked: $cancel")
                delay(70 * 1000)
            } catch (cancel: FgsDownloaderInactiveException) {
                Log.e("DownloadService", "Download aborted: $cancel")
                throw cancel
            } catch (e: FgsDownloaderInvalidRangeException) {
                throw e
            } catch (e: Exception) {
                Log.e("DownloadService", "Download failed: $e")
                retries++
                if (retries >= args.retryLimit) {
                    throw FgsDownloaderException("Download failed after $retries retries: $e")
                }
                delay(10 * 1000)
                Log.w(
                    "DownloadService",
                    "Retrying download for ${tmpFileInfoFormat(src, startBytes, endBytes, tmpFile, retries)}"
                )
            }
        }
    }

    private fun tmpFileInfoFormat(
        src: String,
        startBytes: Long,
        endBytes: Long,
        tmpFile: File,
        retries: Int
    ): String =
        "$src ($startBytes-$endBytes), tmpFileSize(${tmpFile.length()}), try($retries/${args.retryLimit})"

    /**
     * Deletes an existing target first, creates missing parent directories, then returns
     * renameTo's result, which the caller treats false as a failure.
     */
    private fun moveTo(from: File, toPath: String): Boolean {
        val to = File(toPath)
        if (to.exists()) {
            if (!to.delete()) {
                throw FgsDownloaderException("Failed to delete existing file: ${to.absolutePath}")
            }
        }

        val toParent = to.parentFile ?: throw FgsDownloaderException("Parent directory does not exist for path: $toPath")
        if (!toParent.exists()) {
            toParent.mkdirs()
        }
        if (!toParent.exists()) {
            throw FgsDownloaderException("Failed to create parent directory for path: $toPath")
        }

        return from.renameTo(to)
    }

    private fun insertHash(path: String, hash: String): String {
        // A dot after the last slash marks an extension. "/a/movie.mp4" with hash "ab12" becomes
        // "/a/movie_ab12.mp4", while "/a.b/file" becomes "/a.b/file_ab12".
        val dotIndex = path.lastIndexOf('.')
        val slashIndex = path.lastIndexOf('/')
        return if (dotIndex > slashIndex) {
            val prefix = path.substring(0, dotIndex)  // e.g. "/path/to/movie"
            val ext = path.substring(dotIndex)        // e.g. ".mp4" or ".m3u8"
            "$prefix" + "_$hash" + "$ext"
        } else {
            "${path}_$hash"
        }
    }

    // Hex of the first 8 bytes of the MD5 digest
    private fun stringToHex(input: String): String {
        val digest = MessageDigest.getInstance("MD5")
        // Each byte formats as two lowercase hex digits, negative ones included, so the result is
        // always 16 characters.
        val hashBytes = digest.digest(input.toByteArray())

        return hashBytes.take(8)
            .joinToString("") { "%02x".format(it) }
    }
}
