/*
 * Stand-in for the Facebook SDK's GameRequestDialog: starts the game request screen with the
 * request for a result (see FacebookDialogBase); success reports the returned "request" id and
 * "to" recipients.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 0xface + 9;
    public static final String ACTION = "com.facebook.gamingservices.GAME_REQUEST";

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE, ACTION);
    }

    @Override
    protected Bundle toBundle(GameRequestContent content) {
        return content.toBundle();
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to"));
    }

    public static class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        public Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }
}
