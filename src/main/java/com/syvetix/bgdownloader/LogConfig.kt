package com.syvetix.bgdownloader

/**
 * Switches for the downloader's log; detailActive adds a line for every download attempt.
 */
object LogConfig {
    @JvmStatic
    var detailActive = false
}
