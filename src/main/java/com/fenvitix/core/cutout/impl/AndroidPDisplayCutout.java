/*
 * Reads cutout geometry directly from the platform DisplayCutout carried by the WindowInsets the
 * caller passes in. With null insets or a null context, every query behaves as if there were no
 * cutout.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

public class AndroidPDisplayCutout extends AbstractDisplayCutout {
    public static final String TAG = "AndroidPDisplayCutout";

    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        boolean hasNotchInScreen = false;
        if (windowInsets != null) {
            if (context != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    //刘海屏数量不为0，则说明该方案有效
                    if (rects != null && rects.size() > 0) {
                        hasNotchInScreen = true;
                    }
                }
            }
        }
        return hasNotchInScreen;
    }

    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        List<Rect> rects = null;
        if (hasCutoutSupport(context, windowInsets)) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            // The platform rectangles are returned as given, without going through
            // calculateNotchRect.
            rects = displayCutout.getBoundingRects();
            return rects;
        }
        return rects;
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        Rect notch = new Rect(0, 0, 0, 0);
        if (hasCutoutSupport(context, windowInsets)) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            List<Rect> rects = displayCutout.getBoundingRects();
            // Only the first bounding rect shapes the safe area; any further cutouts are ignored,
            // and when there are none a zero rect is passed on.
            if (rects.size() > 0) {
                notch = rects.get(0);
            }
        }
        return calculateSafeArea(context, notch);
    }

    @Override
    public String getType() {
        return TAG;
    }

    @Override
    public boolean isHideCutout(Context context) {
        // Hiding is never reported, so a detected cutout is always subtracted.
        return false;
    }
}
