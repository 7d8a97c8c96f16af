/*
 * Picks one display-cutout implementation for the device, forwards every IDisplayCutout query to
 * it, and collects cutout data for the activity given to initialize. initialize must come first:
 * it builds the implementation once, guarded by the static mIsInitial flag, and stores the
 * activity. loadDisplayCutoutData then reads the window insets, or waits for them through an
 * insets listener. updateCutoutData gathers the cutout flag, screen size, status bar height, safe
 * area and cutout rects into an INTLCutoutResult and passes it to IT.onPluginRetCallback.
 */
package com.fenvitix.core.cutout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.fenvitix.api.cutout.INTLCutoutResult;
import com.fenvitix.core.cutout.impl.AndroidPDisplayCutout;
import com.fenvitix.core.cutout.impl.HuaweiDisplayCutout;
import com.fenvitix.core.cutout.impl.MiDisplayCutout;
import com.fenvitix.core.cutout.impl.OPPODisplayCutout;
import com.fenvitix.core.cutout.impl.SamsungDisplayCutout;
import com.fenvitix.core.cutout.impl.UnsupportedDisplayCutout;
import com.fenvitix.core.cutout.impl.VIVODisplayCutout;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.Singleton;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.List;

public class DisplayCutoutManager implements IDisplayCutout {
    /**
     * Chosen by createNotchScreen; while it is null, each forwarding method returns its fallback
     * value.
     */
    private IDisplayCutout notchScreen;
    private Activity mActivity = null;

    public void initialize(Activity activity) {
        // mIsInitial is static, so once any instance has initialized, later calls on any instance
        // return here without storing the new activity.
        if (mIsInitial) {
            return;
        }

        try {
            notchScreen = createNotchScreen();
            mActivity = activity;
            // Set last, so if anything above throws, the flag stays false and a later call tries
            // again.
            mIsInitial = true;

            Log.d("DisplayCutoutManager", "DisplayCutoutManager initialized!");
        } catch (Exception e) {
            INTLLog.e("DisplayCutoutManager initialize error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isInitial() {
        return mIsInitial;
    }

    /**
     * The choice depends on API level. Android P and later use the platform implementation,
     * Android O picks one by manufacturer name, and older releases get the unsupported
     * implementation. The method also assigns the field itself before returning it.
     */
    private IDisplayCutout createNotchScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Android P
            notchScreen = new AndroidPDisplayCutout();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android O
            String manufacturer = "unknown";
            try {
                manufacturer = Build.MANUFACTURER;
                // Lower-cased so the substring checks below match whatever the case of the
                // reported name; an empty value stays empty and falls through to the unsupported
                // implementation.
                manufacturer = TextUtils.isEmpty(manufacturer) ? manufacturer : manufacturer.toLowerCase();
            } catch (Throwable e) {
                INTLLog.e("get manufacturer error, " + e.getMessage());
                e.printStackTrace();
            }
            // Substring match. A manufacturer that matches none of these gets the unsupported
            // implementation.
            if (manufacturer.contains("huawei")) {
                notchScreen = new HuaweiDisplayCutout();
            } else if (manufacturer.contains("samsung")) {
                notchScreen = new SamsungDisplayCutout();
            } else if (manufacturer.contains("xiaomi")) {
                notchScreen = new MiDisplayCutout();
            } else if (manufacturer.contains("oppo")) {
                notchScreen = new OPPODisplayCutout();
            } else if (manufacturer.contains("vivo")) {
                notchScreen = new VIVODisplayCutout();
            } else {
                notchScreen = new UnsupportedDisplayCutout();
            }
            Log.d("DisplayCutoutManager", "createNotchScreen in Android O, manufacturer = " + manufacturer);
        } else {
            notchScreen = new UnsupportedDisplayCutout();
        }
        Log.d("DisplayCutoutManager", "createNotchScreen notchScreen type = " + notchScreen.getType());
        return notchScreen;
    }

    /**
     * Load Cutout()
     */
    public void loadDisplayCutoutData(){
        // Requires initialize, since mActivity and notchScreen are set there.
        if (!isInitial()) {
            INTLLog.e("Cutout has not been initialized properly");
            return;
        }
        try {
            // Get WindowInsets, which has CutoutData
            WindowInsets windowInsets = null;
            boolean needBind = false;
            // Below Android O, windowInsets stays null and needBind stays false, so the data is
            // computed at once with null insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android O
                 windowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
                 // getRootWindowInsets returns null while the decor view is not attached to a
                 // window; the data can then only be read once insets are dispatched.
                 needBind = windowInsets == null;
            }
            INTLLog.i("Build version: " + Build.VERSION.SDK_INT + ", View Attached ? =" + needBind);
            INTLLog.i("Dependent Activity = " + mActivity.toString());
            if (needBind) {
                // Replaces any existing insets listener on the decor view. updateCutoutData runs
                // on each insets dispatch, so the result may be reported more than once, and the
                // insets are passed on unchanged.
                mActivity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        INTLLog.i("Dependent windowInsets = " + insets.toString());
                        updateCutoutData(mActivity, insets);
                        return insets;
                    }
                });
            } else {
                if (windowInsets != null) {
                    INTLLog.i("Dependent windowInsets = " + windowInsets.toString());
                } else {
                    INTLLog.i("No windowInsets is REQUIRED");
                }
                updateCutoutData(mActivity, windowInsets);
            }
        }catch (Exception ex) {
            INTLLog.e("loadDisplayCutoutData error," + ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * This and every forwarding method below answer false, null or 0 when no implementation exists
     * or it throws, so callers get a fallback instead of an exception.
     */
    @Override
    public boolean hasCutoutSupport(Context context, WindowInsets windowInsets) {
        try {
            if (notchScreen != null)
                return notchScreen.hasCutoutSupport(context, windowInsets);
            INTLLog.e("hasCutoutSupport error, notchScreen is null");
            return false;
        } catch (Exception ex) {
            INTLLog.e("hasCutoutSupport error, " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isHideCutout(Context context) {
        try {
            if (notchScreen != null)
                return notchScreen.isHideCutout(context);
            INTLLog.e("isHideCutout error, notchScreen is null");
            return false;
        } catch (Exception ex) {
            INTLLog.e("isHideCutout error, " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Callers of this and getSafeDisplay must handle a null result.
     */
    @Override
    public List<Rect> getCutoutSize(Context context, WindowInsets windowInsets) {
        try {
            if (notchScreen != null)
                return notchScreen.getCutoutSize(context, windowInsets);
            INTLLog.e("getCutoutSize error, notchScreen is null");
            return null;
        } catch (Exception ex) {
            INTLLog.e("getCutoutSize error, " + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public Rect getSafeDisplay(Context context, WindowInsets windowInsets) {
        try {
            if (notchScreen != null)
                return notchScreen.getSafeDisplay(context, windowInsets);
            INTLLog.e("getSafeDisplay error, notchScreen is null");
            return null;
        } catch (Exception ex) {
            INTLLog.e("getSafeDisplay error, " + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns {width, height} as given by the implementation; null is the fallback.
     */
    @Override
    public int[] getDisplayRealSize(Context context) {
        try {
            if (notchScreen != null)
                return notchScreen.getDisplayRealSize(context);
            INTLLog.e("getDisplayRealSize error, notchScreen is null");
            return null;
        } catch (Exception ex) {
            INTLLog.e("getDisplayRealSize error, " + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public int getDisplayDensityDpi(Context context) {
        try {
            if (notchScreen != null)
                return notchScreen.getDisplayDensityDpi(context);
            INTLLog.e("getDisplayDensityDpi error, notchScreen is null");
            return 0;
        } catch (Exception ex) {
            INTLLog.e("getDisplayDensityDpi error, " + ex.getMessage());
            ex.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getStatusBarHeight(Context context) {
        try {
            if (notchScreen != null)
                return notchScreen.getStatusBarHeight(context);
            INTLLog.e("getStatusBarHeight error, notchScreen is null");
            return  0;
        } catch (Exception ex) {
            INTLLog.e("getStatusBarHeight error, " + ex.getMessage());
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Null when no implementation was chosen.
     */
    @Override
    public String getType() {
        if (null != notchScreen)
            return notchScreen.getType();
        else return null;
    }

    /**
     * All queries go through the DisplayCutoutManager returned by Singleton.getSingleton rather
     * than this, so the values come from that instance's implementation.
     */
    private void updateCutoutData(Activity act, WindowInsets windowInsets) {
        INTLCutoutResult intlCutoutResult = new INTLCutoutResult(603, 0);
        DisplayCutoutManager cutoutManager = Singleton.getSingleton(DisplayCutoutManager.class);

        // get param of Cutout
        boolean hasCutout = cutoutManager.hasCutoutSupport(act, windowInsets); // The device has Cutout
        boolean isCutoutHidden = cutoutManager.isHideCutout(act); // Cutout has been hidden
        // Index 0 holds the width and index 1 the height.
        int[] displayRealSize = cutoutManager.getDisplayRealSize(act); // Entire device Screen {width, height}

        //update intlCutoutResult
        intlCutoutResult.hasCutout_ = hasCutout;
        intlCutoutResult.isCutoutHidden_ = isCutoutHidden;
        intlCutoutResult.screenHeight_ = displayRealSize[1];
        intlCutoutResult.screenWidth_ = displayRealSize[0];
        intlCutoutResult.statusBarHeight_ = cutoutManager.getStatusBarHeight(act); // NonCutout StatusBar
        // So we need get safeRect to find out the Cutout
        if (hasCutout) {
            // The safe rect is copied into a new Rect, and the cutout list into a new ArrayList;
            // the Rect objects inside that list are the ones the implementation returned.
            intlCutoutResult.safeArea_ = new Rect(cutoutManager.getSafeDisplay(act, windowInsets)); // safe rect in window
            intlCutoutResult.cutoutRects_ = new ArrayList<Rect>(cutoutManager.getCutoutSize(act, windowInsets)); // cutout rect in window
        } else {
            // Without a cutout the whole screen counts as safe: for a 1080 x 2340 display the safe
            // area is Rect(0, 0, 1080, 2340) and cutoutRects_ is null.
            intlCutoutResult.safeArea_ = new Rect(0, 0, displayRealSize[0], displayRealSize[1]);
            intlCutoutResult.cutoutRects_ = null;
        }

        IT.onPluginRetCallback(1501, intlCutoutResult, IT.createSequenceId());
    }

    /**
     * Static and volatile: one flag shared by all instances, and a write from one thread is
     * visible to the others.
     */
    private static volatile boolean mIsInitial = false;
}
