package com.syvetix.nk;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenvitix.api.config.INTLConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Does the Android host's part for the tests, the launcher and the SDK example: loads the SDK's
 * native libraries, hands the shipped INTLConfig.ini to the core (as the real core does when it
 * loads) and builds MainActivity in Robolectric.
 */
public final class AppHost {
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
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Starts the game as the launcher does, on a device with Google Play services, with a launch
     * URI when it is not null; the activity is resumed.
     */
    public static ActivityController<MainActivity> startGame(Uri launchUri) {
        loadCore();
        installApp("com.google.android.gms");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (launchUri != null) {
            intent = new Intent(Intent.ACTION_VIEW, launchUri);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
