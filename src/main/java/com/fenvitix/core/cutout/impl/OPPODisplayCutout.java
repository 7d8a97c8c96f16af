/*
 * Detects the cutout through a package-manager system feature and sizes it by parsing two corner
 * points from a system property string read by reflection. getScreenCutout turns those points into
 * a width and height. calculateNotchRect then re-centres that size on the edge for the current
 * rotation, and getSafeDisplay passes the first rect to calculateSafeArea.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OPPODisplayCutout extends AbstractDisplayCutout {
    public static final String TAG = "OPPODisplayCutout";

    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        boolean hasNotchInScreen = false;
        try {
            // hasSystemFeature answers false for an unknown feature name, so devices without it
            // report no cutout.
            hasNotchInScreen = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            INTLLog.e(TAG + "hasCutoutSupport Exception" + e.getMessage());
            e.printStackTrace();
        }
        return hasNotchInScreen;
    }

    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        List<Rect> rects = null;
        if (hasCutoutSupport(context, windowInsets)) {
            try {
                // The list is created first; if sizing or building the rect throws, it is set back
                // to null below, so callers see the same result as no cutout.
                rects = new ArrayList<>();
                int[] cutoutSize = getScreenCutout();
                Rect notchRect = calculateNotchRect(context, cutoutSize[0], cutoutSize[1]);
                rects.add(notchRect);
            } catch (Exception e) {
                INTLLog.e(TAG + "getCutoutSize Exception" + e.getMessage());
                e.printStackTrace();
                rects = null;
            }
        }
        return rects;
    }

    @Override
    public boolean isHideCutout(Context context) {
        // Hiding is never reported, so getSafeDisplay always subtracts a detected cutout.
        return false;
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

    private int[] getScreenCutout() {
        int resultWidth = 0;
        int resultHeight = 0;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            // get is static, so no instance is needed as the receiver.
            Object systemProperties = null;
            String property = (String) get.invoke(systemProperties, "ro.oppo.screen.heteromorphism");
            if (!TextUtils.isEmpty(property)) {
                // Expected form is "x1,y1:x2,y2"; for "100,0:300,80" the width is 300-100=200 and
                // the height 80-0=80. Only the differences are kept, so the position in the
                // property is discarded.
                String[] properties = property.split(":");
                String[] point1 = properties[0].split(",");
                String[] point2 = properties[1].split(",");
                resultWidth = Integer.valueOf(point2[0]) - Integer.valueOf(point1[0]);
                resultHeight = Integer.valueOf(point2[1]) - Integer.valueOf(point1[1]);
            }
        } catch (Exception e) {
            INTLLog.e(TAG + "getScreenCutout Exception" + e.getMessage());
            e.printStackTrace();
        }
        // A missing, empty or malformed property leaves both values at 0, since parse errors are
        // caught above.
        return new int[]{resultWidth, resultHeight};
    }

    @Override
    public String getType() {
        return TAG;
    }
}
