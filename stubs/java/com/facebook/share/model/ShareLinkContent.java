/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent extends ShareContent {
    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        super(builder);
        mContentUrl = builder.mContentUrl;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putParcelable("link", mContentUrl);
        return bundle;
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        private Uri mContentUrl;

        /**
         * The SDK has setContentUrl on every share's builder; here only links have it.
         */
        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
