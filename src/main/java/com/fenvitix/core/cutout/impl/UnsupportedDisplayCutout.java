/*
 * Fallback that reports no cutout and no hiding, and treats the whole real display as safe.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.List;

public class UnsupportedDisplayCutout extends AbstractDisplayCutout {
    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        return false;
    }

    @Override
    public boolean isHideCutout(Context context) {
        return false;
    }

    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        // Returns null instead of an empty list, which matches the other classes when no cutout is
        // found.
        return null;
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        // Example: a 1080x2340 real size gives Rect(0,0,1080,2340), including the system bars.
        int[] displaySize = getDisplayRealSize(context);
        return new Rect(0, 0, displaySize[0], displaySize[1]);
    }

    @Override
    public String getType() {
        return "UnsupportedDisplayCutout";
    }
}
