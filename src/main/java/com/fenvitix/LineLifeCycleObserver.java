package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

/**
 * Line's lifecycle monitor, loaded by name when LIFECYCLE lists Line.
 */
public class LineLifeCycleObserver extends ActivityMessageLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public LineLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
