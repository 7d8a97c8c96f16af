package com.fenvitix.core.cutout;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.List;

/**
 * A maker's way of reading the display cut-out ("notch") and the safe area around it.
 */
public interface IDisplayCutout {
    boolean hasCutoutSupport(Context context, WindowInsets windowInsets);

    boolean isHideCutout(Context context);

    List<Rect> getCutoutSize(Context context, WindowInsets windowInsets);

    Rect getSafeDisplay(Context context, WindowInsets windowInsets);

    int[] getDisplayRealSize(Context context);

    int getDisplayDensityDpi(Context context);

    int getStatusBarHeight(Context context);

    String getType();
}
