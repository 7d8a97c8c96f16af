/*
 * Detects and measures the cutout by loading a device utility class by name through the context's
 * class loader and calling its methods by reflection. It also reads a secure setting that tells
 * whether the user has hidden the cutout. getSafeDisplay chains detection, the hide check,
 * getCutoutSize and calculateSafeArea, so detection runs twice on each call.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.WindowInsets;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaweiDisplayCutout extends AbstractDisplayCutout {
    public static final String TAG = "HuaweiDisplayCutout";

    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        // 通过反射机制=> com.huawei.android.util.HwNotchSizeUtil.hasNotchInScreen()
        boolean hasNotchInScreen = false;
        try {
            Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A missing class or method, or any exception or error, leaves the result false,
            // because the finally block returns it.
            hasNotchInScreen = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            INTLLog.d(TAG + "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            INTLLog.d(TAG + "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            INTLLog.d(TAG + "hasNotchInScreen Exception");
        } catch (Throwable e) {

        } finally {
            return hasNotchInScreen;
        }
    }

    @Override
    public boolean isHideCutout(Context context) {
        // The setting reads as 0 when absent, so only an explicit 1 counts as hidden.
        int notchStatus = Settings.Secure.getInt(context.getContentResolver(),
                "display_notch_status", 0);
        return notchStatus == 1;
    }

    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        List<Rect> rects = null;
        if (hasCutoutSupport(context, windowInsets)) {
            try {
                // 通过反射机制 => com.huawei.android.util.HwNotchSizeUtil.getNotchSize()
                Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                // notchSize[0] is passed as the notch width and notchSize[1] as its height,
                // in the order calculateNotchRect expects.
                int[] notchSize = (int[]) get.invoke(HwNotchSizeUtil);
                rects = new ArrayList<>();
                // Only the reported size is used; calculateNotchRect centres it on the edge for
                // the current rotation.
                Rect notchRect = calculateNotchRect(context, notchSize[0], notchSize[1]);
                rects.add(notchRect);
            } catch (Exception e) {
                INTLLog.e(TAG + "getCutoutSize Exception" + e.getMessage());
                e.printStackTrace();
                // A reflection failure or a too-short array gives null, the same result as an
                // undetected cutout.
                rects = null;
            }
        }
        return rects;
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        Rect notch = new Rect(0, 0, 0, 0);
        // When the cutout is hidden, getCutoutSize is skipped and the zero rect goes to
        // calculateSafeArea.
        if (hasCutoutSupport(context, windowInsets) && !isHideCutout(context)) {
            List<Rect> rects = getCutoutSize(context, windowInsets);
            if (rects != null && rects.size() > 0) {
                notch = rects.get(0);
            }
        }
        return calculateSafeArea(context, notch);
    }

    @Override
    public String getType() {
        return TAG;
    }
}
