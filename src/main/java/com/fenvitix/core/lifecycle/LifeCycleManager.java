/*
 * Collects ILifeCycle monitors in a synchronized list, skipping nulls and duplicates, and passes
 * the game activity's create, new-intent, activity-result and permission-result events to them.
 * Each exec method loops over a snapshot taken under the lock, so the monitors' own code runs
 * without the lock held. initialize must be called with the activity before its destruction can
 * reach the monitors. It registers an application-wide callback that waits for that one activity's
 * destroyed event, unregisters itself and calls onDestroy on every monitor.
 */
package com.fenvitix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the lifecycle monitors and hands each activity event to all of them, in the order they
 * were added. The game activity's destruction is seen through the application's callbacks.
 */
public class LifeCycleManager {
    /**
     * Guarded by this object's lock: both the duplicate check and add, and the snapshot read,
     * happen in synchronized methods.
     */
    private final List<ILifeCycle> mMonitors = new ArrayList<>();

    public synchronized void addActivityLifeMonitor(ILifeCycle monitor) {
        // contains compares with equals, so adding the same monitor twice keeps a single entry and
        // it is called once per event.
        if (monitor != null && !mMonitors.contains(monitor)) {
            INTLLog.i("add lifecycle monitor : " + monitor.getClass().getName());
            mMonitors.add(monitor);
        }
    }

    public void initialize(final Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // The application reports every activity of the app, so only the activity given to
                // initialize sets off onDestroy.
                if (destroyed == activity) {
                    // Unregistering first means the application stops holding this callback, and
                    // through it the destroyed activity, and no later activity's destruction
                    // reaches the monitors again.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    for (ILifeCycle monitor : monitors()) {
                        monitor.onDestroy();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    /**
     * Called by the activity's owner with the launch intent; the monitors see it in the order they
     * were added.
     */
    public void execOnCreate(Intent intent) {
        for (ILifeCycle monitor : monitors()) {
            monitor.onCreate(intent);
        }
    }

    public void execOnNewIntent(Intent intent) {
        for (ILifeCycle monitor : monitors()) {
            monitor.onNewIntent(intent);
        }
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle monitor : monitors()) {
            monitor.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The arrays are logged with Arrays.toString, so null arrays print as "null" rather than
        // throwing.
        INTLLog.i("permissions result " + requestCode + " : " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        for (ILifeCycle monitor : monitors()) {
            monitor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** A copy, so a monitor may add another while an event is handed out. */
    private synchronized List<ILifeCycle> monitors() {
        return new ArrayList<>(mMonitors);
    }
}
