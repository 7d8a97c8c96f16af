/*
 * Stand-in for the Unity engine's UnityPlayer (not the engine): a FrameLayout holding the
 * SurfaceView the engine would render to, whose id is the app's resource "unitySurfaceView".
 * UnitySendMessage logs one line per message the game would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        surface.setId(context.getResources().getIdentifier("unitySurfaceView", "id", context.getPackageName()));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
