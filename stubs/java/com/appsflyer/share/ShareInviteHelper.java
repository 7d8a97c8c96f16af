/*
 * Stand-in for AppsFlyer's ShareInviteHelper (af-android-sdk): invite links built on the invite
 * OneLink id set in AppsFlyerLib, and invites logged as "af_invite" events.
 */
package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class ShareInviteHelper {

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator(AppsFlyerLib.getInstance().inviteOneLink);
    }

    public static void logInvite(Context context, String channel, Map<String, String> parameters) {
        Map<String, Object> values = new HashMap<String, Object>(parameters);
        values.put("channel", channel);
        AppsFlyerLib.getInstance().logEvent(context, "af_invite", values);
    }
}
