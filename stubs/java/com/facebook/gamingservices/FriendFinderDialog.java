/*
 * Stand-in for the Facebook SDK's FriendFinderDialog: starts the friend finder screen for a
 * result (see FacebookDialogBase).
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;

public class FriendFinderDialog extends FacebookDialogBase<Void, FriendFinderDialog.Result> {
    public static final int REQUEST_CODE = 0xface + 14;
    public static final String ACTION = "com.facebook.gamingservices.FRIEND_FINDER";

    public FriendFinderDialog(Activity activity) {
        super(activity, REQUEST_CODE, ACTION);
    }

    public void show() {
        show(null);
    }

    @Override
    protected Bundle toBundle(Void content) {
        return new Bundle();
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result();
    }

    public static class Result {
    }
}
