/*
 * Stand-in for the Facebook SDK's ShareVideoContent: a video to share.
 */
package com.facebook.share.model;

import android.os.Bundle;

public class ShareVideoContent extends ShareContent {
    private final ShareVideo mVideo;

    private ShareVideoContent(Builder builder) {
        super(builder);
        mVideo = builder.mVideo;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putParcelable("video", mVideo == null ? null : mVideo.getLocalUrl());
        return bundle;
    }

    /**
     * Takes only the video; the SDK's builder also takes a content title, description and preview
     * photo.
     */
    public static class Builder extends ShareContent.Builder<Builder> {
        private ShareVideo mVideo;

        public Builder setVideo(ShareVideo video) {
            mVideo = video;
            return this;
        }

        @Override
        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
