package com.fenvitix.webview;

import android.content.Context;
import android.widget.Toast;

import com.fenvitix.tools.IT;

public class ShareManager {

    /**
     * Tells the user why a share from the web page failed: the message for retCode.
     */
    public static void showToast(Context context, int retCode) {
        Toast.makeText(context, IT.getRetMsg(retCode), Toast.LENGTH_SHORT).show();
    }
}
