/*
 * Forwards the Unity activity's start, stop and destroy callbacks to LifecycleHelper, passing
 * itself.
 */
package com.syvetix.bgdownloader

import com.unity3d.player.UnityPlayerActivity

open class CustomUnityPlayerActivity : UnityPlayerActivity() {

    override fun onStop() {
        super.onStop()
        LifecycleHelper.onStopEvent(this)
    }

    override fun onStart() {
        super.onStart()
        LifecycleHelper.onStartEvent(this)
    }

    override fun onDestroy() {
        // The helper is notified before super here, unlike in onStart and onStop.
        LifecycleHelper.onDestroyEvent(this)
        super.onDestroy()
    }

}
