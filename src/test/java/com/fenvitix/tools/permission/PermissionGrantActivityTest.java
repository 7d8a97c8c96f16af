/*
 * Drives the permission screen that the launcher intent opens, using Robolectric shadows for the
 * rationale flag, the alert dialogs and the app's granted permissions. Each test taps the positive
 * button of the latest dialog and feeds a grant or denial into onRequestPermissionsResult. It then
 * checks the INTLSDK log for return codes and looks at the activities the screen started. A grant
 * leads to MainActivity once the window has focus. A denial while the permission can still be
 * asked logs 12 and shows the warning again. A denial without rationale logs 13 and shows a
 * settings dialog that opens the app's details page.
 */
package com.fenvitix.tools.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionGrantActivityTest {
    /**
     * The one permission the screen is expected to request, as answer asserts.
     */
    private static final String PERM = Manifest.permission.POST_NOTIFICATIONS;
    private static final String[] PERMS = {PERM};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PermissionGrantActivity> controller;
    private PermissionGrantActivity screen;

    @Before
    public void setUp() {
        // Rationale is on before launch, so the first denial still counts as askable; tests turn
        // it off to model a refusal with "don't ask again".
        setRationale(true);
        // the user taps the app's icon: the launcher activity is this screen
        controller = AppHost.launch(AppHost.launcherIntent());
        screen = controller.get();
    }

    private void setRationale(boolean show) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, show);
    }

    /**
     * Clicks a button on the most recent dialog and drains the main looper, so the screen's
     * reaction (a new dialog, a request, an activity start) has run before the caller asserts. It
     * returns the clicked dialog so a later one can be told apart from it.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The system's answer to the request the screen made for what is missing. */
    private void answer(int grant) {
        // Fails unless the screen's last request was for PERM, so an answer is never fed to a
        // request the screen didn't make.
        assertEquals(PERM, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded on the app, because the result array alone leaves the
            // shadowed permission check unchanged.
            shadowOf(app).grantPermissions(PERM);
        }
        screen.onRequestPermissionsResult(100001, PERMS, new int[]{grant});
    }

    /**
     * True if any INTLSDK log message contains the text as a substring.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void grantedPermissionStartsTheGame() {
        click(DialogInterface.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(logged("request permissions status : INTLResult{method_id_=0, ret_code_=0"));
        // The start of MainActivity is checked after the window gains focus; the started intent
        // keeps the launcher category of the screen's own intent.
        controller.windowFocusChanged(true);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER)); // the screen's own launch intent
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deniedForGoodAtTheRequestOffersSettingsOnce() {
        click(DialogInterface.BUTTON_POSITIVE);
        setRationale(false); // "don't ask again" ticked on the system's request
        answer(PackageManager.PERMISSION_DENIED);
        // Counts the code-13 lines so that a second settings offer for the same denial would fail
        // the test.
        int settingsOffers = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            settingsOffers += item.msg.contains("INTLSDK ret code = 13") ? 1 : 0;
        }
        assertEquals(1, settingsOffers);
    }

    @Test
    public void refusedThenDeniedForGoodOffersSettings() {
        click(DialogInterface.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_DENIED);
        // refused but still askable (12): the warning again
        assertTrue(logged("INTLSDK ret code = 12"));
        // After the code-12 answer, the latest dialog must be showing again, so the next click
        // hits the warning's positive button.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // refused with "don't ask again": no system request, the settings dialog (13)
        setRationale(false);
        AlertDialog warning = click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("INTLSDK ret code = 13"));
        AlertDialog deny = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Comparing identities proves a new dialog replaced the warning, rather than the same one
        // being shown again.
        assertTrue(deny != warning && deny.isShowing());
        assertEquals(app.getString(com.syvetix.nk.R.string.intl_always_denied_warning),
                shadowOf(deny).getMessage().toString());

        // The neutral button opens the app's details settings, addressed by a package: URI
        // carrying the app's package name.
        click(DialogInterface.BUTTON_NEUTRAL);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // granted in the settings: back on the screen, the process is done
        shadowOf(app).grantPermissions(PERM);
        // Clearing the log makes sure the success line found next comes from the return to the
        // screen, not from earlier steps.
        ShadowLog.clear();
        // Pausing, resuming and regaining focus model the return from settings; by then the
        // permission is granted and MainActivity is started.
        controller.pause().resume().windowFocusChanged(true);
        assertTrue(logged("request permissions status : INTLResult{method_id_=0, ret_code_=0"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
