/*
 * Graph request callback that turns a gaming media upload's completion into an INTLResult for the
 * core through IT.onPluginRetCallback. The constructor fixes the media kind used in log lines and
 * the method and sequence ids echoed back. onCompleted then builds either the error or the success
 * result from the response.
 */
package com.fenvitix.friend;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Reports a gaming media upload's outcome to observer 201 under the method id and sequence id it
 * was made with: 0 with the response JSON as extra_json, or 9999 with the Graph error.
 */
class MediaUploadCallback implements GraphRequest.Callback {
    private final boolean mIsVideo;
    private final int mMethodId;
    private final String mSeqId;

    public MediaUploadCallback(boolean isVideo, int methodId, String seqId) {
        mIsVideo = isVideo;
        mMethodId = methodId;
        mSeqId = seqId;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        String media = mIsVideo ? "video" : "image";
        // A null response is handled like a failed one: error stays null, so the result carries
        // code -1 and the message "no response".
        FacebookRequestError error = response == null ? null : response.getError();
        if (response == null || error != null) {
            String msg = error == null ? "no response" : error.getErrorMessage();
            INTLLog.w("[ " + mSeqId + " ] upload " + media + " error : " + msg);
            IT.onPluginRetCallback(201, new INTLResult(mMethodId, 9999, error == null ? -1 : error.getErrorCode(), msg), mSeqId);
            return;
        }
        INTLLog.i("[ " + mSeqId + " ] upload " + media + " success : " + response.getJSONObject());
        INTLResult result = new INTLResult(mMethodId, 0, 0);
        // With no JSON body the success result goes out without extra_json.
        if (response.getJSONObject() != null) {
            result.extra_json_ = response.getJSONObject().toString();
        }
        IT.onPluginRetCallback(201, result, mSeqId);
    }
}
