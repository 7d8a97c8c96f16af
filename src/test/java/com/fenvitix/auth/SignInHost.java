/*
 * Helpers that play the core and the host in sign-in tests. call builds the parameters the core
 * would pass, and plugin makes an auth plug-in by class name through INTLModules. answer completes
 * the screen the plug-in started. result reads the plug-in's answer back from the log, where
 * IT.onPluginRetCallback writes each result with its sequence id and observer id.
 */
package com.fenvitix.auth;

import com.syvetix.nk.MainActivity;
import android.content.Intent;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** The core's part (calls, plug-ins by name, results) and the host's part (screen answers). */
public final class SignInHost {
    private SignInHost() {
    }

    public static INTLBaseParams call(int methodId, String extraJson) {
        INTLBaseParams params = new INTLBaseParams();
        // Each call gets a fresh sequence id, which is how result tells calls apart in the log.
        params.seq_id_ = IT.createSequenceId();
        params.method_id_ = methodId;
        params.extra_json_ = extraJson;
        return params;
    }

    public static AuthInterface plugin(String channel) {
        // The channel name is spliced into the class name, so "Line" resolves
        // com.fenvitix.auth.LineAuth, and each plug-in gets its own fresh sequence id.
        return INTLModules.getInstance().getChannelInstance(AuthInterface.class,
                "com.fenvitix.auth." + channel + "Auth", IT.createSequenceId(), true);
    }

    /** The started screen answers: its request plus extra key=value, handed back to the game. */
    public static Intent answer(MainActivity game, int resultCode, String key, String value) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The reply copies the started intent, so it holds the request's extras, such as
        // Facebook's permissions, plus the one added key.
        Intent data = new Intent(started.intent);
        if (key != null) {
            data.putExtra(key, value);
        }
        game.onActivityResult(started.requestCode, resultCode, data);
        // The request intent is returned so that tests can check what the plug-in asked for.
        return started.intent;
    }

    /** What reached IT.onPluginRetCallback for seqId under observerId (waits up to 2 s), or null. */
    public static JSONObject result(String seqId, int observerId) throws JSONException, InterruptedException {
        String head = "[ " + seqId + " ] onPluginRetCallback observerId : " + observerId + ", result : ";
        // The log is polled 40 times with 50 ms sleeps, about 2 s, for answers that arrive late.
        // The first matching message wins, so a later answer with the same seqId and observer is
        // never seen.
        for (int i = 0; i < 40; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
                if (item.msg.startsWith(head)) {
                    return new JSONObject(item.msg.substring(head.length()));
                }
            }
            Thread.sleep(50);
        }
        // After the timeout the result is null, and a caller that reads a field from it throws.
        return null;
    }
}
