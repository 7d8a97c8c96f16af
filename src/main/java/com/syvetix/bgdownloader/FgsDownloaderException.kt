package com.syvetix.bgdownloader

/**
 * A download that failed; DownloadController retries it up to the retry limit.
 */
open class FgsDownloaderException(message: String) : Exception(message)

/**
 * The download may not run now; DownloadController waits and tries again without counting a retry.
 */
class FgsDownloaderBlockedException(message: String) : FgsDownloaderException(message)

/**
 * The downloader's job is no longer active; the download stops without a retry.
 */
class FgsDownloaderInactiveException(message: String) : FgsDownloaderException(message)

/**
 * The byte range can't be fetched; the download stops without a retry.
 */
class FgsDownloaderInvalidRangeException(message: String) : FgsDownloaderException(message)
