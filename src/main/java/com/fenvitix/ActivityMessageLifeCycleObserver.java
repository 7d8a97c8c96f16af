package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.interfaces.ILifeCycle;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's lifecycle monitor: hands the activity's results and its destruction to the handlers
 * that the channel's plug-ins queued in the channel observer's mActivityMessageQueue.
 */
public abstract class ActivityMessageLifeCycleObserver implements ILifeCycle {
    private final SparseArray<IActivityEventHandler> mQueue;

    protected ActivityMessageLifeCycleObserver(SparseArray<IActivityEventHandler> queue) {
        mQueue = queue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler handler : handlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (IActivityEventHandler handler : handlers()) {
            handler.onDestroy();
        }
    }

    /** A copy, since a handler may remove itself from the queue while it runs. */
    private List<IActivityEventHandler> handlers() {
        synchronized (mQueue) {
            List<IActivityEventHandler> handlers = new ArrayList<>();
            for (int i = 0; i < mQueue.size(); i++) {
                handlers.add(mQueue.valueAt(i));
            }
            return handlers;
        }
    }
}
