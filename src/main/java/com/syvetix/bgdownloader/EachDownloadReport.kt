/*
 * Carries one file's byte progress, size, source URL, and retry and done flags.
 */
package com.syvetix.bgdownloader

data class EachDownloadReport(
    val eachDownloadedBytes: Long,
    val eachSize: Long,
    val eachSrcUrl: String,
    val needToRetry: Boolean,
    val done: Boolean
)
