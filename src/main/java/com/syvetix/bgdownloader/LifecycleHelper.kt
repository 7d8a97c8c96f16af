/*
 * Ties app visibility to notifications. Going to the background enables ProgressNotifier.
 * Returning to the foreground disables it and clears shown notifications, and closing clears them
 * too.
 */
package com.syvetix.bgdownloader

import android.content.Context

object LifecycleHelper {
    fun onStopEvent(context: Context) {
        Log.w(this@LifecycleHelper::class.java.simpleName, "onStopEvent: App moved to background")
        // Setting true also re-requests notification permission when an instance exists.
        ProgressNotifier.enabled = true
    }

    fun onStartEvent(context: Context) {
        Log.w(this@LifecycleHelper::class.java.simpleName, "onStartEvent: App returned to foreground")
        ProgressNotifier.enabled = false
        ProgressNotifier.cancelAllNotifications()
    }

    fun onDestroyEvent(context: Context) {
        Log.w(this@LifecycleHelper::class.java.simpleName, "onDestroyEvent: App is closing")
        ProgressNotifier.cancelAllNotifications()
    }
}
