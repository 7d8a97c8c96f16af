package com.syvetix.nk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.tools.permission.PermissionGrantActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android host's part for the tests, the launcher and the SDK example: loads the SDK's
 * native libraries, hands the shipped INTLConfig.ini to the core (as the real core does when it
 * loads), starts the app's activities in Robolectric as Android starts them and answers for the
 * user where a screen asks.
 */
public final class AppHost {
    private static final String TAG = "AppHost";
    public static final String CONFIG_FILE = "src/main/assets/INTLConfig.ini";

    private AppHost() {
    }

    /** The shipped settings as key/value pairs (';' and '#' start comments). */
    public static HashMap<String, String> readConfig() {
        HashMap<String, String> config = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get(CONFIG_FILE), StandardCharsets.UTF_8)) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#") || eq < 0) {
                    continue;
                }
                config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + CONFIG_FILE, e);
        }
        return config;
    }

    /** Loads the native libraries and (again) the shipped settings into the core. */
    public static void loadCore() {
        System.loadLibrary("INTLFoundation");
        System.loadLibrary("INTLCore");
        System.loadLibrary("INTLUnityAdapter");
        INTLConfig.setConfig(readConfig());
    }

    /** Sets one setting of the core, as a different INTLConfig.ini would. */
    public static void setConfig(String key, String value) {
        HashMap<String, String> one = new HashMap<>();
        one.put(key, value);
        INTLConfig.setConfig(one);
    }

    /** Puts an app on the device, as a user would have installed it (e.g. Google Play services). */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Starts the app with the intent, on a device with Google Play services: the core is loaded,
     * then the activity that takes the intent is started.
     */
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        loadCore();
        installApp("com.google.android.gms");
        return startActivity(intent);
    }

    /**
     * Starts what Android starts for the intent in the running app: the app's activity that takes
     * it (through its intent filter, or the one it names); it is resumed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startActivity(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent.setPackage(app.getPackageName()), 0);
        intent.setClassName(app, target.activityInfo.name);
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(target.activityInfo.name), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android's part of binding the service, which Robolectric does not do itself: a bind gets the
     * binder that the service's onBind gives.
     */
    public static void serveBinding(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** The intent Android starts the app with when the user taps its icon. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Starts the game activity itself (what the permission screen hands on to), or, with a launch
     * URI, as Android does for a link; the activity is resumed.
     */
    public static ActivityController<MainActivity> startGame(Uri launchUri) {
        if (launchUri != null) {
            return launch(new Intent(Intent.ACTION_VIEW, launchUri));
        }
        return launch(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
    }

    /** Answers the activity's last permission request as a user who allows all; logs under AppHost. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        String[] asked = request.requestedPermissions;
        Log.i(TAG, "permissions asked : " + String.join(",", asked) + ", allowed");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, asked, granted);
    }

    /**
     * Passes the permission screen as a user who agrees: OK on its dialog, "allow" on the system's
     * request, then its window gets focus. Returns the intent of the activity it started.
     */
    public static Intent passPermissionScreen(ActivityController<PermissionGrantActivity> screen) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            Log.i(TAG, "permission screen dialog : " + shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        allowPermissions(screen.get());
        screen.windowFocusChanged(true);
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        Log.i(TAG, "permission screen started : " + next.getComponent().getClassName());
        return next;
    }
}
