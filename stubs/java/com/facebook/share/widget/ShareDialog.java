/*
 * Stand-in for the Facebook SDK's ShareDialog: starts the share screen with the content for a
 * result (see FacebookDialogBase); success reports the returned "post_id".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final int REQUEST_CODE = 0xface + 2;
    public static final String ACTION = "com.facebook.share.SHARE";

    public ShareDialog(Activity activity) {
        this(activity, REQUEST_CODE, ACTION);
    }

    ShareDialog(Activity activity, int requestCode, String action) {
        super(activity, requestCode, action);
    }

    @Override
    protected Bundle toBundle(ShareContent content) {
        return content.toBundle();
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
