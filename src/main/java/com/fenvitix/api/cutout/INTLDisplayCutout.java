package com.fenvitix.api.cutout;

import com.fenvitix.core.cutout.DisplayCutoutManager;
import com.fenvitix.foundation.Singleton;

/**
 * Display cut-out facade: hands on to the DisplayCutoutManager singleton that INTLSDK.initialize
 * set up.
 */
public class INTLDisplayCutout {
    private static INTLCutoutObserver mObserver;

    public static void loadDisplayCutoutData() {
        Singleton.getSingleton(DisplayCutoutManager.class).loadDisplayCutoutData();
    }

    public static void setCutoutObserver(INTLCutoutObserver observer) {
        mObserver = observer;
    }
}
