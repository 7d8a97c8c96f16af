/*
 * Callback contract for download events: each finished file with running counts, per-file and
 * overall byte progress, and final success.
 */
package com.syvetix.bgdownloader

interface EventBridge {
    fun onEntityDownloadComplete(downloadedPath: String, downloadedCount: Int, totalCount: Int)
    fun onProgress(
        eachFileDownloadedBytes: Long,
        eachFileSize: Long,
        eachSrcUrl: String,
        totalDownloadedBytes: Long,
        totalFilesSize: Long
    )
    fun onAllDownloadComplete(success: Boolean)
}
