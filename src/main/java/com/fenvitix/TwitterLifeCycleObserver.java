package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * Twitter's lifecycle monitor, loaded by name when LIFECYCLE lists Twitter.
 */
public class TwitterLifeCycleObserver extends ActivityMessageLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public TwitterLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
