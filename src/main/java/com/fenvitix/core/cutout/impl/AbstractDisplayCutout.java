/*
 * Shared base for the cutout classes in this package: it supplies status bar height, real display
 * size and density, plus two geometry helpers that subclasses chain together. A subclass gets a
 * raw cutout width and height from its own source and passes them to calculateNotchRect. That
 * method places a rectangle centred on the screen edge that matches the current display rotation.
 * The subclass then hands that rectangle to calculateSafeArea, which returns the part of the
 * screen on the far side of it. Both helpers re-read the real metrics and the rotation on every
 * call, so results follow the current orientation and nothing is cached.
 */
package com.fenvitix.core.cutout.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvitix.core.cutout.IDisplayCutout;

public abstract class AbstractDisplayCutout implements IDisplayCutout {
    /**
     * 获取状态条的高度
     */
    @Override
    public int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Looks up the platform's own dimension by name; getIdentifier returns 0 when no such
        // resource exists, so the result then stays 0 instead of throwing.
        int sbHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (sbHeightId > 0) {
            result = resources.getDimensionPixelSize(sbHeightId);
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 获取屏幕尺寸
     */
    @Override
    public int[] getDisplayRealSize(Context context) {
        int[] displaySize = new int[2];
        // Real metrics include the areas under the status bar and navigation bar and are reported
        // in the current rotation, so width and height swap when the device turns.
        DisplayMetrics displayMetrics = getScreenSize(context);
        displaySize[0] = displayMetrics.widthPixels;
        displaySize[1] = displayMetrics.heightPixels;
        return displaySize;
    }

    /**
     * 获取屏幕像素密度
     */
    @Override
    public int getDisplayDensityDpi(Context context) {
        DisplayMetrics displayMetrics = getScreenSize(context);
        return displayMetrics.densityDpi;
    }

    /**
     * 获取屏幕实际的尺寸，如果顶部有通知栏、底部有虚拟按键则也会被计算在内。
     *
     * @param context 上下文
     * @return DisplayMetrics
     */
    protected DisplayMetrics getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // A new DisplayMetrics is filled on every call, so each caller sees the metrics for the
        // rotation in effect at that moment.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * 将厂商获取到的屏幕刘海参数计算成通用的Rect区域，即刘海在屏幕上所占的区域。
     *
     * @param context 上下文
     * @param width   厂商获取到的宽
     * @param height  厂商获取到的高
     * @return Rect
     */
    protected Rect calculateNotchRect(Context context, int width, int height) {
        Rect rect = new Rect();
        DisplayMetrics displayMetrics = getScreenSize(context);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Rotation picks the screen edge that holds the notch; the incoming width is always the
        // notch's extent along that edge and height its depth into the screen.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        /**
         * 需要注意，这里默认为了使屏幕刘海位于屏幕的中央，刘海区域是使屏幕宽度居中的！
         */
        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;
        switch (rotation) {
            case Surface.ROTATION_90: {
                /**
                 * 横屏向左翻转，刘海范围为,屏幕高度居中，宽度为厂商返回的刘海高度，刘海位于屏幕左侧
                 * 此时，可显示范围左上角为(height, 0),右下角坐标为（screenWidth, screenHeight）
                 */
                l = 0;
                // Example: a landscape real size of 2340x1080 with width 400 and height 80 gives
                // t=(1080-400)/2=340, b=740, l=0, r=80.
                t = (screenHeight - width) / 2;
                r = height;
                b = t + width;
                break;
            }

            case Surface.ROTATION_180: {
                /**
                 * 倒置竖屏，刘海范围为,屏幕宽度居中，位于屏幕底部，高度为厂商返回的刘海高度
                 * 此时，可显示范围左上角为(0, 0),右下角坐标为（screenWidth, screenHeight - height）
                 */
                l = (screenWidth - width) / 2;
                // Example: a 1080x2340 screen with the same 400x80 notch gives l=340, r=740,
                // t=2260, b=2340.
                t = screenHeight - height;
                r = l + width;
                b = screenHeight;
                break;
            }

            case Surface.ROTATION_270: {
                /**
                 * 横屏向右翻转，刘海范围为,屏幕高度居中,宽度为厂商返回的刘海高度，刘海位于屏幕右侧
                 * 此时，可显示范围左上角为(0, 0),右下角坐标为（screenWidth - height, screenHeight）
                 */
                l = screenWidth - height;
                // Example: a 2340x1080 screen with a 400x80 notch gives l=2260, r=2340, t=340,
                // b=740.
                t = (screenHeight - width) / 2;
                r = screenWidth;
                b = t + width;
                break;
            }
            // Covers ROTATION_0 and any other value. Example: 1080 wide with width 400 and height
            // 80 gives l=340, r=740, t=0, b=80; integer division drops the half pixel when
            // screenWidth minus width is odd.
            default: {
                /**
                 *直屏的时候，刘海范围为,屏幕宽度居中，高度为厂商返回的刘海高度。
                 * 此时，可显示范围左上角为(0, height),右下角坐标为（screenWidth, screenHeight）
                 */
                l = (screenWidth - width) / 2;
                t = 0;
                r = l + width;
                b = height;
                break;
            }
        }
        rect.set(l, t, r, b);
        return rect;
    }

    /**
     * 根据刘海或打孔区域计算刘海屏安全显示区域
     *
     * @param context     上下文
     * @param notchOrHole 屏幕刘海或者打孔屏显示区域
     * @return Rect
     */
    protected Rect calculateSafeArea(Context context, Rect notchOrHole) {
        // Each rotation trims only one side of the screen, using the notch edge that faces the
        // screen centre; the notch's other coordinates are not read.
        DisplayMetrics displayMetrics = getScreenSize(context);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        /**
         * 安全区域应该是将屏幕刘海或者打孔屏的区域忽略掉。
         */
        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;

        switch (rotation) {
            case Surface.ROTATION_90: {
                /**
                 * 横屏向左翻转，默认刘海在屏幕左侧，则刘海区域高度居中，宽度是屏幕左侧,安全区域为屏幕右侧
                 * 安全区域的宽度是屏幕宽度减去刘海的宽度，高度为屏幕高度
                 */
                l = notchOrHole.right;
                t = 0;
                r = screenWidth;
                b = screenHeight;
                break;
            }

            case Surface.ROTATION_180: {
                /**
                 * 倒置竖屏，刘海在屏幕底部，则安全区域是在刘海或者打孔以上的部分
                 * 安全区域的宽度是屏幕宽度，高度是屏幕高度减去刘海或者打孔的高度
                 */
                l = 0;
                t = 0;
                r = screenWidth;
                b = notchOrHole.top;
                break;
            }

            case Surface.ROTATION_270: {
                /**
                 * 横屏向右翻转，默认刘海在屏幕右侧，则刘海区域高度居中，宽度是屏幕右侧,安全区域为屏幕左侧
                 * 安全区域的宽度是屏幕宽度减去刘海的宽度，高度为屏幕高度
                 */
                l = 0;
                t = 0;
                r = notchOrHole.left;
                b = screenHeight;
                break;
            }
            default: {
                /**
                 * 直屏的时候，默认是刘海在上边，打孔也一般为上边，则安全区域是在刘海或者打孔以下的部分
                 * 安全区域的宽度是屏幕宽度，高度是屏幕高度减去刘海或者打孔的高度
                 */
                l = 0;
                // Example: the portrait notch (340,0,740,80) on a 1080x2340 screen yields the safe
                // area (0,80,1080,2340).
                t = notchOrHole.bottom;
                r = screenWidth;
                b = screenHeight;
                break;
            }
        }
        return new Rect(l, t, r, b);
    }

    /**
     * 判断是否是竖屏。
     *
     * @param context 上下文
     * @return 是否竖屏
     */
    protected boolean isPortrait(Context context) {
        // Uses the resource configuration's orientation, not the display rotation that the
        // calculate helpers read.
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
