/*
 * Read-only settings for one download run: total size, parallelism, source and destination lists,
 * retries and timeout.
 */
package com.syvetix.bgdownloader

interface IInitializeArgs {
    val totalSize: Long
    val maxConcurrentDownloads: Int
    val downloadDstPaths: Array<String>
    val downloadSrcUrls: Array<String>
    val retryLimit: Int
    val timeoutAsMinutes: Int
}
