package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * Google's lifecycle monitor, loaded by name when LIFECYCLE lists Google.
 */
public class GoogleLifeCycleObserver extends ActivityMessageLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public GoogleLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
