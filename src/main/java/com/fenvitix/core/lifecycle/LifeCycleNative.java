/*
 * Logs four of the activity events it receives from LifeCycleManager: create and new intent with
 * their intent, activity results with request and result codes only, and destruction. Permission
 * results fall to the interface's empty default.
 */
package com.fenvitix.core.lifecycle;

import android.content.Intent;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.foundation.INTLLog;

/**
 * The core's own lifecycle monitor: it is told of the activity's events as they happen.
 */
public class LifeCycleNative implements ILifeCycle {

    @Override
    public void onCreate(Intent intent) {
        INTLLog.i("lifecycle onCreate, intent : " + intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        INTLLog.i("lifecycle onNewIntent, intent : " + intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("lifecycle onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
    }

    @Override
    public void onDestroy() {
        INTLLog.i("lifecycle onDestroy");
    }
}
