/*
 * Stand-in for the Facebook SDK's MessageDialog: like ShareDialog, but sends the content as a
 * message (its own screen and request code).
 */
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends ShareDialog {
    public static final int REQUEST_CODE = 0xface + 3;
    public static final String ACTION = "com.facebook.share.MESSAGE";

    public MessageDialog(Activity activity) {
        super(activity, REQUEST_CODE, ACTION);
    }
}
