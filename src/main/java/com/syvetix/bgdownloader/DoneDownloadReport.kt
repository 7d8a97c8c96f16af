/*
 * Pairs a download request with whether that download succeeded.
 */
package com.syvetix.bgdownloader

data class DoneDownloadReport(val downloadRequest: DownloadRequest, val success: Boolean)
