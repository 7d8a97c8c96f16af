/*
 * Passes true with the method and sequence IDs to MediaUploadCallback and ignores Graph API upload
 * progress.
 */
package com.fenvitix.friend;

import com.facebook.GraphRequest;

class VideoUploadCallback extends MediaUploadCallback implements GraphRequest.OnProgressCallback {
    public VideoUploadCallback(int methodId, String seqId) {
        super(true, methodId, seqId);
    }

    @Override
    public void onProgress(long current, long max) {
    }
}
