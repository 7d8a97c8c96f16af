package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * Facebook's lifecycle monitor, loaded by name when LIFECYCLE lists Facebook.
 */
public class FacebookLifeCycleObserver extends ActivityMessageLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public FacebookLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
