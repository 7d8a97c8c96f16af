/*
 * Gates app start-up on runtime permissions: each resume works out which manifest-requested
 * permissions are still denied, optionally narrowed by a string-array resource, and asks for them
 * through system prompts and optional warning dialogs. Once the flow reports success and the
 * window has focus, it starts the game activity named in metadata and finishes itself.
 * processPermission hands a callback to requestPermsWithDialog, which either requests directly or
 * shows a warning first; autoRetryRequestPerm drives requestPerms and reacts to result codes 0, 12
 * and 13. System prompt results come back through onRequestPermissionsResult to the callback held
 * in mListener. Dialog texts, buttons and theme are looked up by resource name, and a missing
 * resource (id 0) changes which path runs.
 */
package com.fenvitix.tools.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLResultCallback;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.MetaDataUtils;
import com.fenvitix.tools.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class PermissionGrantActivity extends Activity {
    private static final String PERMISSIONS_NEED_GRANTED_LABEL = "intl_permission_granted_list";
    private static final String PERMISSION_GRANT_LABEL = "intl_permission_grant_warning";
    private static final String PERMISSION_CONFIRM_BUTTON_LABEL = "intl_permission_confirm";
    private static final String PERMISSION_CONFIRM_TITLE_LABEL = "intl_permission_title";
    private static final String PERMISSION_CANCEL_BUTTON_LABEL = "intl_permission_cancel";
    private static final String PERMISSION_SETTINGS_BUTTON_LABEL = "intl_permission_settings";
    private static final String PERMISSION_ALWAYS_DENIED_LABEL = "intl_always_denied_warning";
    private static final String PERMISSION_DIALOG_STYLE_LABEL = "INTLPermissionTheme";
    private static final String INTLSDK_GRANT_SETTINGS_TYPE = "INTLSDK_GRANT_SETTINGS_TYPE";
    private static final String INTLSDK_DENY_SETTINGS_TYPE = "INTLSDK_DENY_SETTINGS_TYPE";

    private static final String INTLSDK_EXIT_BUTTON_ENABLE = "INTLSDK_EXIT_BUTTON_ENABLE";
    /**
     * Static preferences helper that persists, per permission name, whether that permission has
     * ever shown a rationale; shouldShowRationale reads and writes it.
     */
    private static final PreferencesUtils mPreferencesUtil = new PreferencesUtils();
    /**
     * Dialogs currently on screen; each new dialog first dismisses all of these, so at most one
     * dialog from this class is visible.
     */
    private Queue<AlertDialog> mShowedDialogs;

    /**
     * Set only when the flow reports code 0; together with isWindowHasFocus it gates
     * jumpToMainActivity, since either event can arrive first.
     */
    private boolean isPermissionProcessDone = false;
    private boolean isWindowHasFocus = false;

    private static final String DEF_TYPE_ARRAY = "array";
    private static final String DEF_TYPE_STRING = "string";
    private static final String DEF_TYPE_STYLE = "style";
    private static final String DEFAULT_UNITY_CLASSNAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String META_GAME_ACTIVITY = "INTLSDK_GAME_ACTIVITY_CLASSNAME";
    private static final String META_SHOW_WARNING_AGAIN = "INTLSDK_SHOW_PERMISSION_WARNING_AGAIN";
    /**
     * Filled once by getManifestPermissions; an empty list means not loaded yet, so an app
     * requesting no permissions re-queries the package manager on every call.
     */
    private List<String> mPermsFromManifest = new ArrayList<>(1);
    private Context mCtx;
    private String mPackageName;
    private Resources mRes;
    /**
     * Callback for the pending system request, set in requestPerms just before requesting and read
     * in onRequestPermissionsResult.
     */
    private INTLResultCallback<INTLResult> mListener;
    /**
     * Static cache of the rationale flag per permission, shared by all instances in the process.
     */
    private static final HashMap<String, Boolean> mPermsStateMap = new HashMap<>();
    /**
     * Every constant value in Manifest.permission; getDeniedPermissions keeps only names found
     * here, so permissions not defined there are never requested.
     */
    private static final Set<String> mPermissions = new HashSet<>(1);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INTLSDK.initialize(this);

        // Cached for the name-based resource lookups below, where getIdentifier returns 0 when the
        // resource is absent.
        mCtx = getApplicationContext();
        mRes = getResources();
        mPackageName = getPackageName();
        mShowedDialogs = new ArrayDeque<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the whole flow on every resume, so a grant made on a settings screen is picked up
        // when the user comes back.
        processPermission();
    }

    private void recordShownDialog(AlertDialog dialog) {
        if (mShowedDialogs == null) {
            mShowedDialogs = new ArrayDeque<>();
        }
        if (dialog != null) {
            mShowedDialogs.add(dialog);
        }
    }

    /**
     * Empties the queue; a failing dismiss is swallowed so the remaining dialogs are still
     * dismissed.
     */
    private  void dismissPreShownDialogs() {
        if (mShowedDialogs != null) {
            AlertDialog dialog = mShowedDialogs.poll();
            while (dialog != null) {
                try {
                    dialog.dismiss();
                }catch (Exception e) {
                }
                dialog = mShowedDialogs.poll();
            }
        }
    }

    /**
     * Shows the builder's dialog centered on screen after clearing earlier ones, and records it
     * for the next dismissal.
     */
    private void showOneDialog(AlertDialog.Builder builder) {
        dismissPreShownDialogs();
        AlertDialog alertDialog = builder.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        recordShownDialog(alertDialog);
    }


    /**
     * A permsId of 0 means no such array resource exists, so permissionsArr stays null and only
     * the manifest list is used.
     */
    private void processPermission() {
        // check whether the game has declared which permissions are necessary
        int permsId = mRes.getIdentifier(PERMISSIONS_NEED_GRANTED_LABEL,
                DEF_TYPE_ARRAY, mPackageName);
        String[] permissionsArr = null;
        if (permsId != 0) {
            permissionsArr = getResources().getStringArray(permsId);
        }
        // now start checking permissions
        INTLResultCallback<INTLResult> grantListener = new INTLResultCallback<INTLResult>() {
            // Only code 0 marks the flow done; if the window has no focus yet,
            // onWindowFocusChanged performs the jump later. Other codes are just logged.
            @Override
            public void onResult(INTLResult result) {
                try {
                    if (result.ret_code_ == 0) {
                        isPermissionProcessDone = true;
                        jumpToMainActivity();
                    }
                    INTLLog.d("request permissions status : " + result.toString());
                }catch (Exception e) {
                    INTLLog.e(e.getMessage());
                }
            }
        };
        requestPermsWithDialog(grantListener, permissionsArr);
    }

    /**
     * First checks every manifest permission; if none is denied it reports code 0. Otherwise, when
     * a list is passed, only those are considered: with CAMERA and LOCATION denied and only CAMERA
     * passed and granted, code 0 is reported even though LOCATION stays denied. Remaining denied
     * ones go to the system prompt, behind a warning dialog when its string exists.
     */
    public void requestPermsWithDialog(final INTLResultCallback<INTLResult> resultListener,
            final String... permissions) {
        try {
            if (mPermissions.isEmpty()) {
                initializePermissions();
            }
            String[] deniedArr = getDeniedPermissions(getManifestPermissions());

            if (deniedArr.length == 0) {
                INTLLog.d("all permissions have granted");
                resultListener.onResult(new INTLResult(0, 0, ""));
                return;
            }

            if (permissions != null && permissions.length != 0) {
                deniedArr = getDeniedPermissions(permissions);
                if (deniedArr.length <= 0) {
                    resultListener.onResult(new INTLResult(0, 0, ""));
                    return;
                }
            }

            // Final copy so the anonymous listeners below can capture it.
            final String deniedPermission[] = deniedArr;

            int permGrantInfoId = mRes.getIdentifier(PERMISSION_GRANT_LABEL,
                    DEF_TYPE_STRING, mPackageName);
            int permConfirmBtnId = mRes.getIdentifier(PERMISSION_CONFIRM_BUTTON_LABEL,
                    DEF_TYPE_STRING, mPackageName);

            // Without the warning string no dialog is shown; passing a null builder also means the
            // retry never re-shows a warning.
            if (permGrantInfoId == 0) {
                INTLLog.i("set 'permission_grant_warning' in res/string.xml will popup a warning dialog");
                autoRetryRequestPerm(deniedPermission, resultListener, null);
                return;
            }

            AlertDialog.Builder grantWarningDialog = createCustomDialog(INTLSDK_GRANT_SETTINGS_TYPE);
            grantWarningDialog.setPositiveButton(permConfirmBtnId,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    autoRetryRequestPerm(deniedPermission, resultListener, grantWarningDialog);
                }
            }).setMessage(permGrantInfoId);
            // Showing a dialog on a finishing or destroyed activity fails, so nothing is shown
            // then.
            if (!isFinishing() && !isDestroyed()) {
                showOneDialog(grantWarningDialog);
            }
        }
        catch (Exception e) {
            INTLLog.e("Unknown error " + e.getMessage());
            // Any exception is reported as code 0, which processPermission treats like full
            // success.
            resultListener.onResult(new INTLResult(0, 0, ""));
        }
    }

    /**
     * Requests the given permissions and loops on the outcome. Code 12 (denied but still askable)
     * re-shows the warning when a builder exists and the show-again metadata flag is true by
     * default, otherwise it asks again at once. Code 13 (blocked) shows the always-denied dialog.
     * Any other code goes straight to resultListener.
     */
    private void autoRetryRequestPerm(final String deniedPermissionArr[],
            final INTLResultCallback<INTLResult> resultListener,
            final AlertDialog.Builder alertDialog) {
        requestPerms(new INTLResultCallback<INTLResult>() {
            @Override
            public void onResult(INTLResult result) {
                INTLLog.d("INTLSDK ret code = " + result.ret_code_);
                if (result.ret_code_ == 12) {
                    if (alertDialog != null && MetaDataUtils.readFromApplication(mCtx,
                            META_SHOW_WARNING_AGAIN, true)) {
                        showOneDialog(alertDialog);
                    } else {
                        // Here this is the current callback and the one-argument overload requests
                        // the manifest list, so the loop continues without a dialog.
                        requestPerms(this);
                    }
                } else if (result.ret_code_ == 13) {
                    // The user may have granted the permission elsewhere before the 13 arrived, so
                    // it is re-checked before showing anything.
                    String deniedPermission[] = getDeniedPermissions(deniedPermissionArr);
                    if (deniedPermission.length <= 0) {
                        resultListener.onResult(new INTLResult(0, 0, ""));
                    } else {
                        showGoToGrantedDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String permArr[] = getDeniedPermissions(deniedPermissionArr);
                                if (permArr.length <= 0) {
                                    resultListener.onResult(new INTLResult(0, 0, ""));
                                } else {
                                    // The same show-again flag is read here, but with false as the
                                    // default, so on this path the warning only reappears when the
                                    // metadata sets it.
                                    if (alertDialog != null &&
                                            MetaDataUtils.readFromApplication(mCtx,
                                                    META_SHOW_WARNING_AGAIN,
                                                    false)) {
                                        final int permConfirmBtnId = mRes.getIdentifier(
                                                PERMISSION_CONFIRM_BUTTON_LABEL,
                                                DEF_TYPE_STRING, mPackageName);
                                        // Replaces the shared builder's confirm action so that it
                                        // re-checks before retrying; the change stays on the
                                        // builder for later shows.
                                        alertDialog.setPositiveButton(permConfirmBtnId,
                                                new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                String deniedPermission[] =
                                                        getDeniedPermissions(deniedPermissionArr);
                                                if (deniedPermission.length <= 0) {
                                                    resultListener.onResult(new INTLResult(0, 0, ""));
                                                } else {
                                                    autoRetryRequestPerm(deniedPermissionArr,
                                                            resultListener, alertDialog);
                                                }
                                            }
                                        });
                                        showOneDialog(alertDialog);
                                    } else {
                                        // this is the always-denied dialog's own listener, so that
                                        // dialog reappears until the permissions are granted.
                                        showGoToGrantedDialog(this);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    resultListener.onResult(result);
                }
            }
        }, deniedPermissionArr);
    }

    /**
     * Reads each public static String field of Manifest.permission by reflection; for static
     * fields the object passed to get is ignored.
     */
    private void initializePermissions() {
        Field[] permissionFields = Manifest.permission.class.getFields();
        for (Field field : permissionFields) {
            String permissionName = null;
            try {
                permissionName = (String) field.get("");
            } catch (IllegalAccessException | IllegalArgumentException e) {
                INTLLog.e("could not access field " + e.getMessage());
            }
            mPermissions.add(permissionName);
        }
    }

    /**
     * When nothing is denied it reports code 0 with a message, or only logs it without a listener.
     * shouldShowRationale may stop here after reporting 13; otherwise the listener is stored and
     * the system prompt is launched.
     */
    public void requestPerms(INTLResultCallback<INTLResult> listener, final String... permissions) {
        if (mPermissions.isEmpty()) {
            initializePermissions();
        }
        String[] deniedArray = getDeniedPermissions(permissions);
        boolean isRequestNeed = deniedArray.length > 0;

        if (!isRequestNeed) {
            String message = "current sdk version is " + Build.VERSION.SDK_INT +
                    ", all permissions granted";
            if (listener == null) {
                INTLLog.i(message);
            } else {
                listener.onResult(new INTLResult(0, 0, message));
            }
            return;
        }

        if (!shouldShowRationale(deniedArray, listener)) {
            return;
        }
        mListener = listener;

        // The answer arrives in onRequestPermissionsResult; the request code is not checked there.
        ActivityCompat.requestPermissions(this,
                permissions, 100001);
    }

    /**
     * Requests every permission the manifest declares.
     */
    public void requestPerms(INTLResultCallback<INTLResult> listener) {
        requestPerms(listener, getManifestPermissions());
    }

    /**
     * Builds a non-cancelable dialog with optional theme and title. The neutral settings button
     * appears only when the activity metadata under jumpSettingType is non-empty. The exit button
     * appears unless the application metadata flag is other than "true", compared
     * case-insensitively.
     */
    private AlertDialog.Builder createCustomDialog(final String jumpSettingType) {
        int themeId = mRes.getIdentifier(
                PERMISSION_DIALOG_STYLE_LABEL, DEF_TYPE_STYLE, mPackageName);
        int permTitleId = mRes.getIdentifier(
                PERMISSION_CONFIRM_TITLE_LABEL, DEF_TYPE_STRING, mPackageName);
        int cancelBtnId = mRes.getIdentifier(
                PERMISSION_CANCEL_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
        int settingBtnId = mRes.getIdentifier(
                PERMISSION_SETTINGS_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);


        AlertDialog.Builder permissionDialog;
        if (themeId == 0) {
            permissionDialog = new AlertDialog.Builder(this);
        } else {
            permissionDialog = new AlertDialog.Builder(this, themeId);
        }

        if (permTitleId != 0) {
            permissionDialog.setTitle(permTitleId);
        }
        final String jumpSettingLabel = MetaDataUtils.readFromActivity(this,
                jumpSettingType, "");
        if (!StringUtils.checkIsEmpty(jumpSettingLabel)) {
            permissionDialog.setNeutralButton(settingBtnId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // "detail", in any case, opens this app's details settings page; any other
                    // non-empty value opens the general settings screen. On return, onResume
                    // reruns the flow.
                    if (jumpSettingLabel.toLowerCase().equals("detail")) {
                        dismissPreShownDialogs();
                        // const string for ACTION_APPLICATION_DETAILS_SETTINGS
                        String action = "android.settings.APPLICATION_DETAILS_SETTINGS";
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        Intent intent = new Intent(action, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivityForResult(settingsIntent, 0);
                    }
                }
            });
        }


        if (MetaDataUtils.readFromApplication(
                this, INTLSDK_EXIT_BUTTON_ENABLE, "true").toLowerCase().equals("true")) {

            permissionDialog.setNegativeButton(cancelBtnId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Sends the task to the back, then ends the process; nothing after this runs.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
        }
        // Back presses and outside touches cannot close it, so the user must pick one of the
        // buttons.
        permissionDialog.setCancelable(false);
        return permissionDialog;
    }

    /**
     * Shows the blocked-permission message; clickListener decides what confirm does, and callers
     * use it to re-check or loop.
     */
    private void showGoToGrantedDialog (DialogInterface.OnClickListener clickListener) {
        int alwaysDeniedLabelId = mRes.getIdentifier(
                PERMISSION_ALWAYS_DENIED_LABEL, DEF_TYPE_STRING, mPackageName);
        int permConfirmBtnId = mRes.getIdentifier(
                PERMISSION_CONFIRM_BUTTON_LABEL, DEF_TYPE_STRING, mPackageName);
        INTLLog.d("alwaysDeniedId = " + alwaysDeniedLabelId +
                ", confirmBtnId = " + permConfirmBtnId);
        AlertDialog.Builder denyDialog = createCustomDialog(INTLSDK_DENY_SETTINGS_TYPE);
        denyDialog.setPositiveButton(permConfirmBtnId, clickListener)
            .setMessage(alwaysDeniedLabelId);
        showOneDialog(denyDialog);
    }

    /**
     * Returns false after reporting code 13 when the permissions look permanently denied. A
     * permission that once showed a rationale (stored true) but shows none now is taken as
     * blocked. Never asked: pre false, cur false, the values match, proceed. After a first denial:
     * rationale shown, stored true, proceed. After a permanent denial: pre true, cur false, stop
     * set and no match, so 13 is reported.
     */
    private boolean shouldShowRationale(String[] deniedArray, INTLResultCallback<INTLResult> listener) {
        if (listener == null) {
            // without a listener the request procedure is never blocked
            return true;
        }

        boolean isStopRequest = false;
        boolean isAtLeastScanOne = false;
        // stays true once any permission has shown a rationale
        boolean isCurRationaleState = false;
        for (String permission : deniedArray) {
            boolean isPreRationaleState = false;
            // A cached false is not trusted: the check below reloads it from preferences, so only
            // true values short-circuit.
            if (mPermsStateMap.containsKey(permission)) {
                isPreRationaleState = mPermsStateMap.get(permission);
            }
            if (!isPreRationaleState) {
                isPreRationaleState = mPreferencesUtil.getBoolean(mCtx, permission, false);
                mPermsStateMap.put(permission, isPreRationaleState);
            }

            // Persisted so later launches and new processes still know a rationale was once shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                mPreferencesUtil.putBoolean(mCtx, permission, true);
                isCurRationaleState = true;
            }

            // isCurRationaleState is cumulative across the loop, so a rationale from an earlier
            // permission in the array also clears this condition for later ones.
            if (isPreRationaleState && !isCurRationaleState) {
                isStopRequest = true;
            }
            // One permission whose previous state matches the current cumulative state is enough
            // to let the request proceed.
            isAtLeastScanOne = isAtLeastScanOne || (isPreRationaleState == isCurRationaleState);
            INTLLog.d(" isPreRationaleState " + isPreRationaleState +
                    ", isCurRationaleState " + isCurRationaleState + " " + permission);
        }
        if (isStopRequest && !isAtLeastScanOne) {
            listener.onResult(new INTLResult
                    (13, 13,
                            "check permissions by opening Settings"));
            return false;
        }

        return true;
    }

    /**
     * Loads requestedPermissions from the package info once; on NameNotFoundException or a null
     * array the result is an empty array.
     */
    private String[] getManifestPermissions() {
        if (mPermsFromManifest.isEmpty()) {
            PackageInfo packageInfo = null;
            try {
                INTLLog.d(mPackageName);
                packageInfo = mCtx.getPackageManager().getPackageInfo(
                        mPackageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                INTLLog.e("A problem occurred when retrieving permissions" +
                        e.getStackTrace().toString());
            }
            if (packageInfo != null) {
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    Collections.addAll(mPermsFromManifest, permissions);
                }
            }
        }

        INTLLog.d("Manifest contained permission: " +
                Arrays.deepToString(mPermsFromManifest.toArray()));
        return mPermsFromManifest.toArray(new String[mPermsFromManifest.size()]);
    }

    /**
     * Keeps, in input order, each permission that is not granted and is a Manifest.permission
     * constant; empty input gives an empty array.
     */
    private String[] getDeniedPermissions(String... permissions) {

        List<String> needPermissionList = new ArrayList<>(1);

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), perm)
                    != PackageManager.PERMISSION_GRANTED) {
                if (mPermissions.contains(perm)) {
                    needPermissionList.add(perm);
                }
            }
        }
        INTLLog.d("permission not granted : " +
                Arrays.deepToString(needPermissionList.toArray()));
        return needPermissionList.toArray(new String[needPermissionList.size()]);
    }

    /**
     * True only if every permission passes both the runtime check and, when it maps to an app-op,
     * a noteProxyOp that returns MODE_ALLOWED. An empty argument list returns true.
     */
    public boolean hasPermission(String... permissions) {
        List<String> permissionList = Arrays.asList(permissions);
        for (String perm : permissionList) {
            if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            final String opStr = AppOpsManagerCompat.permissionToOp(perm);
            if (!StringUtils.checkIsEmpty(opStr) &&
                    AppOpsManagerCompat.noteProxyOp(this, opStr, mPackageName)
                    != AppOpsManagerCompat.MODE_ALLOWED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All granted gives 0. Denied but askable, or a request cancelled with empty results,
        // gives 12 with the denied list. When blocked, shouldShowRationale has already reported 13.
        if (mListener != null) {
            // An empty grantResults (cancelled request) counts as not granted; otherwise the state
            // is re-read through hasPermission rather than from grantResults.
            boolean granted = grantResults.length > 0 && hasPermission(permissions);
            // When shouldShowRationale returns false it has already sent 13 to mListener, so
            // nothing more is sent from here.
            boolean rationale = !granted && shouldShowRationale(permissions, mListener);
            if (granted) {
                mListener.onResult(new INTLResult(0, 0, ""));
            } else if (rationale) {
                String deniedArr[] = getDeniedPermissions(permissions);
                mListener.onResult(new INTLResult
                        (12,
                                12, Arrays.deepToString(deniedArr)));
            }
            INTLLog.e("\uff0c" + granted + "\uff0c" + rationale);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can arrive before or after the flow finishes, so each focus change retries the
        // hand-off.
        isWindowHasFocus = hasFocus;
        jumpToMainActivity();
    }

    /**
     * Acts only when both flags are true. It reuses the launching intent so its extras and data
     * reach the game activity. SINGLE_TOP plus CLEAR_TOP reuses a running instance of that
     * activity. The class name comes from activity metadata, falling back to the default class
     * name constant.
     */
    private void jumpToMainActivity() {
        if (isWindowHasFocus && isPermissionProcessDone) {
            try {
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent();
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String gameActivityName = MetaDataUtils.readFromActivity(this,
                        META_GAME_ACTIVITY, DEFAULT_UNITY_CLASSNAME);
                intent.setClassName(mCtx, gameActivityName);
                startActivity(intent);
                // Removes this activity so back navigation from the game does not return to it.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
