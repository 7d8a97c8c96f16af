package com.fenvitix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.INTLErrorCode;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * The plug-ins' bridge to the core: results, reports, ids and small helpers.
 */
public class IT {
    private static final String PREFS_NAME = "intl_it";
    private static final String KEY_UUID = "uuid";

    /**
     * Hands a plug-in's result to the core, which passes it to the game's observer: logged as
     * JSON, less a sign-in's plugin_data (the channel's tokens), then handed on whole.
     */
    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        String json = "";
        String logged = "";
        try {
            json = result == null ? "" : result.toJSONString();
            JSONObject shown = json.contains("\"plugin_data\"") ? new JSONObject(json) : null;
            logged = shown == null ? json : shown.put("plugin_data", null).toString();
        } catch (JSONException e) {
            INTLLog.e("[ " + seqId + " ] result to json error : " + e.getMessage());
        }
        INTLLog.i("[ " + seqId + " ] onPluginRetCallback observerId : " + observerId + ", result : " + logged);
        nativeOnPluginRetCallback(observerId, json, seqId);
    }

    private static native void nativeOnPluginRetCallback(int observerId, String json, String seqId);

    public static void reportPlugin(String plugin, String pluginVersion, String channel, String thirdVersion, String seqId) {
        INTLLog.i("[ " + seqId + " ] report plugin : " + plugin + ", version : " + pluginVersion
                + ", channel : " + channel + ", third version : " + thirdVersion);
    }

    public static void reportLog(String type, String seqId) {
        INTLLog.i("[ " + seqId + " ] report log : " + type);
    }

    public static String getRetMsg(int code) {
        return INTLErrorCode.get(code);
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * An id made once per install and kept in the app's preferences; empty before INTLSDK has an
     * activity.
     */
    public static String getUUId() {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            return "";
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * A guest is known by the device, so its id is the install's id.
     */
    public static String getGuestId(String seqId) {
        String guestId = getUUId();
        INTLLog.i("[ " + seqId + " ] guest id : " + guestId);
        return guestId;
    }

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebug() {
        Activity activity = INTLSDK.getActivity();
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A channel SDK's debug mode: on in a debuggable build, else the default.
     */
    public static boolean getDebugMode(String channel, boolean defaultValue) {
        return isDebug() || defaultValue;
    }

    public static boolean getJsonBoolean(String json, String key) {
        JSONObject object = parse(json);
        return object != null && object.optBoolean(key, false);
    }

    /**
     * -1 when the key is absent or the JSON is unreadable.
     */
    public static int getJsonInt(String json, String key) {
        JSONObject object = parse(json);
        return object == null ? -1 : object.optInt(key, -1);
    }

    /**
     * "" when the key is absent or the JSON is unreadable.
     */
    public static String getJsonString(String json, String key) {
        JSONObject object = parse(json);
        return object == null ? "" : object.optString(key, "");
    }

    private static JSONObject parse(String json) {
        if (EmptyUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            INTLLog.w("parse json error : " + e.getMessage());
            return null;
        }
    }

    public static boolean isAppInstalledNative(String packageName) {
        return INTLTools.isAppInstalled(INTLSDK.getActivity(), packageName);
    }

    /**
     * A URL may talk to the SDK when its host is the SDK's host (INTL_URL) or one of its subdomains.
     */
    public static boolean isWhitelistedUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        String intlHost = Uri.parse(INTLConfig.getConfig("INTL_URL", "")).getHost();
        if (EmptyUtils.isEmpty(host) || EmptyUtils.isEmpty(intlHost)) {
            return false;
        }
        return host.equals(intlHost) || host.endsWith("." + intlHost);
    }

    /**
     * Loads the image at a local path or an http(s) URL off the main thread and answers on the main
     * thread: onNotify with a map keyed by imagePath, or onResult with an error result.
     */
    public static void queryBitmap(final INTLInnerCallback<HashMap<String, Bitmap>> callback, final String imagePath) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    if (EmptyUtils.isEmpty(imagePath)) {
                        error = "empty image path";
                    } else if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                        try (InputStream in = new URL(imagePath).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else if (new File(imagePath).isFile()) {
                        bitmap = BitmapFactory.decodeFile(imagePath);
                    } else {
                        error = "image not found : " + imagePath;
                    }
                    if (error == null && bitmap == null) {
                        error = "image not decodable : " + imagePath;
                    }
                } catch (Exception e) {
                    error = "load image error : " + e.getMessage();
                }
                final Bitmap loaded = bitmap;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            INTLLog.w("[ " + callback.getInvokeSeqId() + " ] queryBitmap : " + message);
                            callback.onResult(new INTLResult(INTLErrorCode.INVALID_ARGUMENT, -1, message));
                        } else {
                            HashMap<String, Bitmap> result = new HashMap<>();
                            result.put(imagePath, loaded);
                            callback.onNotify(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The folder subDir in the app's external files (the FileProviders share it); null when it
     * can't be made.
     */
    public static File getStoragePath(Activity activity, String subDir) {
        if (activity == null) {
            return null;
        }
        File root = activity.getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        File dir = new File(root, subDir);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * Writes the bitmap as dir/fileName.png; null when it can't be written.
     */
    public static File saveBitmapToLocal(Activity activity, Bitmap bitmap, String dir, String fileName, int quality) {
        File folder = getStoragePath(activity, dir);
        if (folder == null || bitmap == null) {
            return null;
        }
        File file = new File(folder, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out) ? file : null;
        } catch (Exception e) {
            INTLLog.e("save bitmap error : " + e.getMessage());
            return null;
        }
    }
}
