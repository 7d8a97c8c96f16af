/*
 * Detects the cutout by creating an instance of a platform feature class through reflection and
 * asking it about an integer flag. The cutout is sized from fixed density-independent constants
 * scaled by the display density. getCutoutSize centres that size with calculateNotchRect, and
 * getSafeDisplay passes the first rect to calculateSafeArea.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowInsets;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VIVODisplayCutout extends AbstractDisplayCutout {
    public static final String TAG = "VIVODisplayCutout";

    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        boolean hasNotchInScreen = false;
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            Object ftFeatureInstance = FtFeature.newInstance();
            // Any failure, such as a missing class, a missing method or a failing constructor, is
            // caught and leaves the result false.
            hasNotchInScreen = (boolean) get.invoke(ftFeatureInstance, 0x00000020);
        } catch (Exception e) {
            INTLLog.e(TAG + "isFeatureSupport Exception" + e.getMessage());
            e.printStackTrace();
        }
        return hasNotchInScreen;
    }

    @Override
    public boolean isHideCutout(Context context) {
        return false;
    }

    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        List<Rect> rects = null;
        if (hasCutoutSupport(context, windowInsets)) {
            rects = new ArrayList<>();
            // Both sizes come from fixed constants, so every detected cutout gets the same centred
            // size at a given density.
            Rect notchRect = calculateNotchRect(context, getCutoutWidth(context), getCutoutHeight(context));
            rects.add(notchRect);
        }
        return rects;
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        Rect safeRect = new Rect(0, 0, 0, 0);
        if (hasCutoutSupport(context, windowInsets)) {
            List<Rect> rects = getCutoutSize(context, windowInsets);
            if (rects != null && rects.size() > 0) {
                safeRect = rects.get(0);
            }
        }
        return calculateSafeArea(context, safeRect);
    }

    private int getCutoutHeight(Context context) {
        DisplayMetrics displayMetrics = getScreenSize(context);
        // The cast truncates toward zero: at density 2.75 this is 27*2.75=74.25, so 74 px.
        return (int) (27 * displayMetrics.density);
    }

    private int getCutoutWidth(Context context) {
        DisplayMetrics displayMetrics = getScreenSize(context);
        // At density 2.75 this gives 275 px; each getter reads the real metrics again.
        return (int) (100 * displayMetrics.density);
    }

    @Override
    public String getType() {
        return TAG;
    }
}
