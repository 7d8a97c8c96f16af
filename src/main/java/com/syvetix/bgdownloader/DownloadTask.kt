package com.syvetix.bgdownloader

import androidx.core.util.Pools
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches bytes [startBytes, endBytes] of src into tmpFile through ProgressInterceptor. A retry
 * resumes from the bytes a partial temp file already holds; a first try starts the file afresh.
 */
class DownloadTask(
    private val args: DownloadService.DownloadServiceArgs,
    private val src: String,
    private val startBytes: Long,
    private val endBytes: Long,
    private val tmpFile: File,
    private val isRetry: Boolean,
    private val copyStreamBufferPool: Pools.SynchronizedPool<ByteArray>,
) {
    fun execute() {
        if (endBytes < startBytes) {
            throw FgsDownloaderInvalidRangeException("Invalid byte range: $src ($startBytes-$endBytes)")
        }
        val rangeSize = endBytes - startBytes + 1
        // Only a retry keeps the bytes a former try left in the temp file.
        val kept = if (isRetry) tmpFile.length() else 0L
        if (kept == rangeSize) {
            return
        }
        val resumeFrom = if (kept < rangeSize) kept else 0L
        if (resumeFrom == 0L) {
            tmpFile.delete()
        }
        tmpFile.parentFile?.mkdirs()

        // The service adds up what each callback newly counted; a restart takes back the kept bytes.
        var counted = kept - resumeFrom
        val client = baseClient.newBuilder()
            .connectTimeout(args.timeoutAsMinutes.toLong(), TimeUnit.MINUTES)
            .readTimeout(args.timeoutAsMinutes.toLong(), TimeUnit.MINUTES)
            .addInterceptor(ProgressInterceptor({ read, size, url, needToRetry, done ->
                args.progressCallback(EachDownloadReport(resumeFrom + read, resumeFrom + size, url, needToRetry, done), read - counted)
                counted = read
            }, THREAD_STATS_TAG))
            .build()
        val request = Request.Builder()
            .url(src)
            .header("Range", "bytes=${startBytes + resumeFrom}-$endBytes")
            .build()

        client.newCall(request).execute().use { response ->
            if (response.code == 416) {
                throw FgsDownloaderInvalidRangeException("Range not satisfiable: $src ($startBytes-$endBytes)")
            }
            if (response.code != HttpURLConnection.HTTP_PARTIAL) {
                throw FgsDownloaderException("Unexpected response ${response.code}: $src ($startBytes-$endBytes)")
            }
            val buffer = copyStreamBufferPool.acquire() ?: ByteArray(COPY_BUFFER_SIZE)
            try {
                FileOutputStream(tmpFile, true).use { out ->
                    val input = response.body!!.byteStream()
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                    }
                }
            } finally {
                copyStreamBufferPool.release(buffer)
            }
        }

        if (tmpFile.length() != rangeSize) {
            throw FgsDownloaderException("Incomplete download: $src ($startBytes-$endBytes), tmpFileSize(${tmpFile.length()})")
        }
    }

    companion object {
        const val COPY_BUFFER_SIZE = 64 * 1024
        // Tags the downloader's traffic in TrafficStats.
        private const val THREAD_STATS_TAG = 0xD0A1
        // Every task's client shares this one's connections and threads.
        private val baseClient by lazy { OkHttpClient() }
    }
}
