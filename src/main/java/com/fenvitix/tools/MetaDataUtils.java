/*
 * Reads string, boolean and int values from the manifest meta-data of the running application or
 * of the current activity, returning the caller's default whenever the context, package manager,
 * info object or bundle is missing or a lookup throws. The readFromApplication overloads share
 * getPackageItemInfo, which falls back to the application context of INTLSDK.getActivity when
 * given null; readFromActivity falls back to that activity itself. The readFromAppLN and
 * readFromACT variants query the package manager directly. Lookup failures are logged through
 * INTLLog and never rethrown.
 */
package com.fenvitix.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

public class MetaDataUtils {

  public static String readFromAppLN(Context context, String key, String defaultValue) {
    String value = defaultValue;
    PackageManager pm = context.getPackageManager();
    if (pm != null) {
      try {
        // GET_META_DATA is required, because without it the returned metaData bundle is left null.
        ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData != null) {
          // Bundle typed getters return the default on a missing key or a type mismatch, so a
          // manifest value such as 123 that is stored as an Integer yields defaultValue here.
          value = appInfo.metaData.getString(key, defaultValue);
        }
      } catch (NameNotFoundException e) {
        INTLLog.d(e.getMessage());
      } catch (ClassCastException e) {
        INTLLog.d(e.getMessage());
      }
    }
    return value;
  }


  public static boolean readFromAppLN(Context context, String key, boolean defaultValue) {
    boolean value = defaultValue;
    PackageManager pm = context.getPackageManager();
    if (pm != null) {
      try {
        ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData != null) {
          // Manifest values written as true or false are stored as Boolean, so only those values
          // are read here; a string-typed value gives the default.
          value = appInfo.metaData.getBoolean(key, defaultValue);
        }
      } catch (NameNotFoundException e) {
        INTLLog.d(e.getMessage());
      } catch (ClassCastException e) {
        INTLLog.d(e.getMessage());
      }
    }
    return value;
  }

  public static int readFromAppLN(Context context, String key, int defaultValue) {
    int value = defaultValue;
    // Unlike the String and boolean overloads, this one returns the default for a null context
    // before touching the package manager.
    if (context == null) return value;
    PackageManager pm = context.getPackageManager();
    if (pm != null) {
      try {
        ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData != null) {
          value = appInfo.metaData.getInt(key, defaultValue);
        }
      } catch (NameNotFoundException e) {
        INTLLog.d(e.getMessage());
      } catch (Exception e) {
        INTLLog.d(e.getMessage());
      }
    }
    return value;
  }

  public static String readFromACT(Context context, String key, String defaultValue) {
    String value = defaultValue;
    PackageManager pm = context.getPackageManager();
    // Only an Activity has its own component entry; any other context skips the lookup and keeps
    // the default.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      ComponentName componentName = activity.getComponentName();
      ActivityInfo actInfo = null;
      try {
        // Reads meta-data declared on this activity's manifest element, not the application-level
        // element.
        actInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        if (actInfo.metaData != null) {
          value = actInfo.metaData.getString(key, defaultValue);
        }
      } catch (NameNotFoundException e) {
        INTLLog.d(e.getMessage());
      }
    }
    return value;
  }


  public static String readFromActivity(Context context, String key, String defaultValue) {
    String value = defaultValue;
    if (context == null) {
      // A null context is replaced by the activity tracked by INTLSDK; if that is also null, the
      // default is returned.
      context = INTLSDK.getActivity();
    }

    if(context == null){
      return value;
    }

    PackageManager pm = context.getPackageManager();
    if (context instanceof Activity) {
      Activity act = (Activity) context;
      ComponentName componentName = act.getComponentName();
      ActivityInfo actInfo = null;
      try {
        actInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        if (actInfo.metaData != null) {
          value = actInfo.metaData.getString(key, defaultValue);
        }
      } catch (Exception e) {
        // Any failure, including a missing component, is logged at warning level and leaves the
        // default in place.
        INTLLog.w(e.getMessage());
      }
    }
    return value;
  }

  public static String readFromApplication(Context context, String key, String defaultValue) {
    String value = defaultValue;

    // Shares the null-context fallback and exception handling in getPackageItemInfo, so a null
    // result means the default is returned.
    PackageItemInfo applicationInfo = getPackageItemInfo(context);
    if (applicationInfo != null && applicationInfo.metaData != null) {
      value = applicationInfo.metaData.getString(key, defaultValue);
    }
    return value;
  }

  public static boolean readFromApplication(Context context, String key, boolean defaultValue) {
    boolean value = defaultValue;

    PackageItemInfo applicationInfo = getPackageItemInfo(context);
    if (applicationInfo != null && applicationInfo.metaData != null) {
      value = applicationInfo.metaData.getBoolean(key, defaultValue);
    }
    return value;
  }

  public static int readFromApplication(Context context, String key, int defaultValue) {
    int value = defaultValue;

    PackageItemInfo applicationInfo = getPackageItemInfo(context);
    if (applicationInfo != null && applicationInfo.metaData != null) {
      value = applicationInfo.metaData.getInt(key, defaultValue);
    }
    return value;
  }

  public static PackageItemInfo getPackageItemInfo(Context context) {
    if (context == null) {
      Context activity = INTLSDK.getActivity();
      // The application context of the tracked activity is used so the package name resolves to
      // the running app.
      context = activity != null ? activity.getApplicationContext() : null;
    }

    if(context == null){
      return null;
    }

    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = null;
    if (pm != null) {
      try {
        appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      } catch (Exception e) {
        INTLLog.w(e.getMessage());
      }
    }
    // Null when the package manager is absent or the lookup threw; callers treat null as "use
    // default".
    return appInfo;
  }
}
