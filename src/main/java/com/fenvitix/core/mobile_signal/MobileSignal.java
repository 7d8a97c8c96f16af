/*
 * Tracks the device's mobile signal level in a static field that callers poll through
 * getSignalLevel. startMobileSignalListener posts the creation and registration of a
 * PhoneStateListener to the main looper. endMobileSignalListener unregisters it with LISTEN_NONE
 * and clears the field, so a later start registers a new one. The listener reads the level from
 * SignalStrength by reflection and stores it. The stored level is not reset to -1 when listening
 * ends, so it keeps the last reading.
 */
package com.fenvitix.core.mobile_signal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Method;

public class MobileSignal {

    //移动信号强度等级：默认-1；1：poor；2：fair；3：good；4：excellent
    private static int mSignalLevel = -1;
    /**
     * Set only by the runnable posted to the main thread; null means no listener exists, which
     * makes start register one and makes end do nothing.
     */
    private static MobileSignalStateListener mMobileSignalListener;


    public static int getSignalLevel() {
        return mSignalLevel;
    }

    /**
     * Returns at once; registration happens later on the main thread, so getSignalLevel can still
     * return -1 right after this call.
     */
    public static void startMobileSignalListener(final Context context) {
        INTLLog.d("startMobileSignalListener");
        try {
            if (mMobileSignalListener == null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // A second start posted before this one ran finds it registered.
                            if (mMobileSignalListener != null) {
                                return;
                            }
                            mMobileSignalListener = new MobileSignalStateListener();
                            if (context != null) {
                                INTLLog.d("startMobileSignalListener 2");
                                TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                phoneMgr.listen(mMobileSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                            }
                        } catch (Exception e) {
                            // Cleared so a later start tries again.
                            mMobileSignalListener = null;
                            INTLLog.e("startMobileSignal:" + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            INTLLog.e("startMobileSignal:" + e.getMessage());
        }
    }


    /**
     * Does nothing when no listener exists; with a null context the field also stays set, so a
     * later start will not register another listener.
     */
    public static void endMobileSignalListener(Context context) {
        INTLLog.d("endMobileSignalListener");
        if (mMobileSignalListener == null) {
            return;
        }
        if (context != null) {
            try {
                //通过系统服务获取TelephonyManager类
                TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                phoneMgr.listen(mMobileSignalListener, PhoneStateListener.LISTEN_NONE);
                // Cleared only after unregistering succeeds; if listen throws, the field keeps the
                // listener so a later call can still unregister it.
                mMobileSignalListener = null;
            } catch (Exception e) {
                INTLLog.e("endMobileSignal:" + e.getMessage());
            }
        }
    }


    private static void setSignalLevel(int level) {
        mSignalLevel = level;
    }


    /**
     * Created on the main thread, so with no looper given its callbacks arrive on the main looper.
     */
    static class MobileSignalStateListener extends PhoneStateListener {
        /**
         * 功能描述:信号强度
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            INTLLog.d("startMobileSignalListener onSignalStrengthsChanged");
            if (signalStrength == null) {
                return;
            }
            try {
                int level;
                // GSM readings use getLevel and all others use getEvdoLevel; if the method lookup
                // or call throws, the catch below leaves the previous level in place.
                if (signalStrength.isGsm()) {
                    Method method = SignalStrength.class.getMethod("getLevel");
                    method.setAccessible(true);
                    level = (int) method.invoke(signalStrength);
                } else {
                    Method method = SignalStrength.class.getMethod("getEvdoLevel");
                    method.setAccessible(true);
                    level = (int) method.invoke(signalStrength);
                }
                // A reading of 5 is capped at 4, the top of the scale in the field comment; any
                // other value, including 0, is stored unchanged.
                if (level == 5) {
                    level = 4;
                }
                INTLLog.d("onSignalStrengthsChanged level is " + level);
                setSignalLevel(level);
            } catch (Exception e) {
                INTLLog.w("MobileSignalState:" + e.getMessage());
            }
        }
    }
}
