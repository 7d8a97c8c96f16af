package com.fenvitix;

import android.content.Intent;

import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.core.interfaces.ILifeCycle;

/**
 * Hands the URI of a VIEW intent the activity starts or resumes with to INTLDeepLink.receive.
 */
public class SchemeLifeCycleObserver implements ILifeCycle {

    @Override
    public void onCreate(Intent intent) {
        receive(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        receive(intent);
    }

    private void receive(Intent intent) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            INTLDeepLink.receive(intent.getData().toString());
        }
    }
}
