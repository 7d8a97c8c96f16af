/*
 * Stand-in for the Facebook SDK's SharePhoto: one photo (a bitmap) of a photo share.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    private final Bitmap mBitmap;
    /**
     * userGenerated is stored but never readable here, unlike the SDK's getUserGenerated.
     */
    private final boolean mUserGenerated;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
        mUserGenerated = builder.mUserGenerated;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public static class Builder {
        private Bitmap mBitmap;
        private boolean mUserGenerated;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            mUserGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
