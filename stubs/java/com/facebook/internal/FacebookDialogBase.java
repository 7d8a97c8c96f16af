/*
 * Stand-in for the Facebook SDK's dialog base (facebook-common), shared by the share and gaming
 * dialog stand-ins. It shows nothing: show() starts the dialog's screen for a result with what it
 * was given as extras, and the result the host hands back (through CallbackManager) reaches the
 * registered callback: an "error_message" extra -> onError, RESULT_OK -> onSuccess, else onCancel.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public static final String EXTRA_ERROR = "error_message";

    private final Activity mActivity;
    private final int mRequestCode;
    private final String mAction;

    protected FacebookDialogBase(Activity activity, int requestCode, String action) {
        mActivity = activity;
        mRequestCode = requestCode;
        mAction = action;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(mRequestCode, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(createResult(data == null ? new Intent() : data));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public boolean canShow(CONTENT content) {
        return content != null;
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(mAction);
        intent.putExtras(toBundle(content));
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    protected abstract Bundle toBundle(CONTENT content);

    protected abstract RESULT createResult(Intent data);
}
