/*
 * Forwards each level to android.util.Log with the same tag and message, adding nothing.
 */
package com.syvetix.bgdownloader

/**
 * The downloader's log, written to android.util.Log.
 */
object Log {
    fun d(tag: String, msg: String) {
        android.util.Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        android.util.Log.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }
}
