/*
 * Detects the cutout from an integer system property read by reflection on
 * android.os.SystemProperties, sizes it from two platform dimension resources, and reads a global
 * setting for a hidden cutout. The sizes go through calculateNotchRect, and getSafeDisplay passes
 * the first resulting rect to calculateSafeArea.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.WindowInsets;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MiDisplayCutout extends AbstractDisplayCutout {
    public static final String TAG = "MiDisplayCutout";

    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        boolean hasNotchInScreen = false;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            // invoke gets a null receiver because getInt is static; the property counts only when
            // it equals 1, and 0 is used when it is unset.
            hasNotchInScreen = (int) method.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            INTLLog.e(TAG + "hasCutoutSupport Exception" + e.getMessage());
            e.printStackTrace();
        }
        return hasNotchInScreen;
    }

    @Override
    public boolean isHideCutout(Context context) {
        // Only an explicit 1 counts as hidden; an absent setting reads as 0.
        return Settings.Global.getInt(context.getContentResolver(),
                "force_black", 0) == 1;
    }

    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        List<Rect> rects = null;
        if (hasCutoutSupport(context, windowInsets)) {
            int w = getCutoutWidth(context);
            int h = getCutoutHeight(context);
            // Missing dimensions give 0, which still yields a rect: on a 1080-wide portrait screen
            // w=h=0 gives (540,0,540,0), so the safe area then starts at y=0.
            Rect notchRect = calculateNotchRect(context, w, h);
            rects = new ArrayList<>();
            rects.add(notchRect);
        }
        return rects;
    }

    private int getCutoutHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 for a missing resource, which leaves the height at 0.
        if (id > 0) {
            result = context.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    private int getCutoutWidth(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("notch_width", "dimen", "android");
        // Same lookup as the height; a missing resource leaves the width at 0.
        if (id > 0) {
            result = context.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        Rect safeRect = new Rect(0, 0, 0, 0);
        if (hasCutoutSupport(context, windowInsets) && !isHideCutout(context)) {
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
