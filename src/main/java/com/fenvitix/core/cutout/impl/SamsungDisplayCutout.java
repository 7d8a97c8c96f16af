/*
 * Detects a cutout from a non-empty platform string resource that describes the built-in cutout.
 * It approximates the cutout as a square whose side equals the status bar height, centred on the
 * edge for the current rotation.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

public class SamsungDisplayCutout extends AbstractDisplayCutout {
    public static final String TAG = "SamsungDisplayCutout";

    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        boolean hasNotchInScreen = false;
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the resource is missing, which leaves spec null and the
            // result false.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            if (spec != null && !TextUtils.isEmpty(spec)) {
                hasNotchInScreen = true;
            }
        } catch (Exception e) {
            INTLLog.e(TAG + "hasCutoutSupport Exception" + e.getMessage());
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
        int notchHeight = 0;
        if (hasCutoutSupport(context, windowInsets)) {
            notchHeight = getStatusBarHeight(context);
        }
        // A status bar height of 0 yields null even when a cutout was detected.
        if (notchHeight != 0) {
            rects = new ArrayList<>();
            // Example: an 84 px status bar on a 1080-wide portrait screen gives (498,0,582,84), so
            // the safe area starts at y=84.
            Rect notchRect = calculateNotchRect(context, notchHeight, notchHeight);
            rects.add(notchRect);
        }
        return rects;
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        Rect safeRect = new Rect(0, 0, 0, 0);
        // Detection runs here and again inside getCutoutSize; a null list falls back to the zero
        // rect.
        if (hasCutoutSupport(context, windowInsets)) {
            List<Rect> rects = getCutoutSize(context, windowInsets);
            if (rects != null && rects.size() > 0) {
                safeRect = rects.get(0);
            }
        }
        return calculateSafeArea(context, safeRect);
    }

    @Override
    public String getType() {
        return TAG;
    }
}
